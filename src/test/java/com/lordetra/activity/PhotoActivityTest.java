package com.lordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.FileUtil;
import com.lordetra.baseFunction.PictureSelectHelper;
import com.lordetra.baseFunction.SharePreferanceHelper;
import com.lordetra.viewModule.authenticate.SelectAuthenPictureItemView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** J32: the camera page takes the appraisal's pictures. */
public class PhotoActivityTest extends AppraiseTestCase {

    private ActivityController<StartAuthenticationActivity> openStartPage() {
        logIn("1");
        SharePreferanceHelper.getInstance().setGotQualification(true);
        return startAppraisal(openHome(), R.id.view_category_selector_img_bag);
    }

    @Test
    public void takenPictureIsSavedAndHandedBack() {
        ActivityController<StartAuthenticationActivity> page = openStartPage();
        page.get().findViewById(R.id.activity_start_authentication_layout_add).performClick();
        page.pause();
        PhotoActivity photo = openNext(PhotoActivity.class).get();
        showPreview(photo);

        photo.findViewById(R.id.activity_photo_img_take_photo).performClick();
        focus(photo, false);
        assertFalse(photo.isFinishing());
        assertEquals("", PictureSelectHelper.getInstance().getPath(0));

        photo.findViewById(R.id.activity_photo_img_take_photo).performClick();
        focus(photo, true);
        assertTrue(photo.isFinishing());
        File saved = new File(PictureSelectHelper.getInstance().getPath(0));
        assertEquals(new File(FileUtil.SDCARD_PAHT), saved.getParentFile());
        assertTrue(saved.length() > 0);

        backTo(page);
        final SelectAuthenPictureItemView thumbnail = thumbnails(page.get()).get(0);
        final ImageView picture =
                (ImageView) thumbnail.findViewById(R.id.view_select_authen_picture_item_img_item);
        waitFor(() -> picture.getDrawable() != null);
        assertEquals(1, thumbnails(page.get()).size());
    }

    @Test
    public void leavingTheCameraAddsNothing() {
        ActivityController<StartAuthenticationActivity> page = openStartPage();
        page.get().findViewById(R.id.activity_start_authentication_layout_add).performClick();
        page.pause();
        PhotoActivity photo = openNext(PhotoActivity.class).get();
        showPreview(photo);
        photo.onBackPressed();
        assertTrue(photo.isFinishing());

        backTo(page);
        assertEquals(0, thumbnails(page.get()).size());
        assertFalse(page.get().isFinishing());
    }
}
