/*
 * Tests choosing a gallery picture while starting an appraisal. It writes image files to external
 * storage with matching media store rows behind a registered content provider, then reruns the
 * app's picture scan. It then walks from the camera page to the gallery and the crop page, and
 * checks that confirming the crop closes those three pages. It also checks that it saves a
 * non-empty file in the app's folder and that the appraisal page shows one thumbnail.
 */
package com.lordetra.activity.pictureSelect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.lordetra.MediaProvider;
import com.lordetra.activity.AppraiseTestCase;
import com.lordetra.activity.PhotoActivity;
import com.lordetra.activity.StartAuthenticationActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.FileUtil;
import com.lordetra.baseFunction.LoadPicturesHelper;
import com.lordetra.baseFunction.PictureSelectHelper;
import com.lordetra.baseFunction.SharePreferanceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** J33: a picture from the phone's gallery, cropped, goes to the appraisal. */
public class PictureSelectTest extends AppraiseTestCase {

    /** A picture file on the phone, with its media store row. */
    private String addPicture(String name, String mimeType, long modified) throws IOException {
        // Files go under DCIM/Camera on the external storage; mkdirs creates that folder the first
        // time.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        // Copies a bundled drawable's bytes, so each file holds a real image whatever its name or
        // MIME type says.
        try (InputStream in = app.getResources().openRawResource(R.drawable.bag_img_0);
                OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
        }
        // The media row carries the file's path, its MIME type and its modified time, the fields
        // the gallery test relies on.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    @Test
    public void galleryPictureIsCroppedAndHandedBack() throws IOException {
        // Registers MediaProvider under the media store authority, so the inserts below and the
        // app's queries reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        String older = addPicture("IMG_1.jpg", "image/jpeg", 1000);
        String newer = addPicture("IMG_2.png", "image/png", 2000);
        // The newest file is a GIF; the gallery later lists only the JPEG and the PNG, oldest
        // first.
        addPicture("anim.gif", "image/gif", 3000);
        // the scan the app starts at its launch, run again now that the phone holds pictures
        LoadPicturesHelper.getInstance().getImages();
        // The scan finishes asynchronously; the gallery is opened only after its ready flag is
        // set.
        waitFor(() -> LoadPicturesHelper.getInstance().getReadyFlag());

        logIn("1");
        // Marks the user as qualified, the flag the Appraise tab sets after a passed check.
        SharePreferanceHelper.getInstance().setGotQualification(true);
        ActivityController<StartAuthenticationActivity> page =
                startAppraisal(openHome(), R.id.view_category_selector_img_bag);
        PhotoActivity photo = openCamera(page);
        photo.findViewById(R.id.activity_photo_img_gallery).performClick();
        AllPicturesActivity gallery = openNext(AllPicturesActivity.class).get();

        GridView grid = (GridView) gallery.findViewById(R.id.activity_all_pictures_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(older, grid.getAdapter().getItem(0));
        assertEquals(newer, grid.getAdapter().getItem(1));
        // getView builds the cell for the newer picture, and clicking it opens the crop page for
        // that picture.
        grid.getAdapter().getView(1, null, grid).performClick();
        PictureSelectActivity crop = openNext(PictureSelectActivity.class).get();
        crop.findViewById(R.id.activity_picture_select_img_select).performClick();

        // Confirming the crop finishes the crop page, the gallery and the camera page in one step.
        assertTrue(crop.isFinishing());
        assertTrue(gallery.isFinishing());
        assertTrue(photo.isFinishing());
        // The cropped picture is stored as the helper's first path and written into the SD card
        // folder named by FileUtil.
        File saved = new File(PictureSelectHelper.getInstance().getPath(0));
        assertEquals(new File(FileUtil.SDCARD_PATH), saved.getParentFile());
        assertTrue(saved.length() > 0);
        backTo(page);
        // Back on the appraisal page, the one picked picture shows as its only thumbnail.
        assertEquals(1, thumbnails(page.get()).size());
        assertFalse(page.get().isFinishing());
    }
}
