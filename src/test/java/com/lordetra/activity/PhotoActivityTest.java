/*
 * Covers the camera page reached from the appraisal start page, using Robolectric's ShadowCamera
 * in place of a device camera. Each test logs in, sets the qualification flag and starts an
 * appraisal for the bag category, then opens the camera through the AppraiseTestCase helpers. The
 * tests check four things. A picture is kept only after a successful focus and comes back as a
 * thumbnail. Switching cameras opens camera 1 with a live preview. Picture and preview sizes are
 * chosen from the supported ones that fit the screen's shape. Backing out adds no picture.
 */
package com.lordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.widget.ImageView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.FileUtil;
import com.lordetra.baseFunction.PictureSelectHelper;
import com.lordetra.baseFunction.SharePreferanceHelper;
import com.lordetra.viewModule.authenticate.SelectAuthenPictureItemView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

/** J32: the camera page takes the appraisal's pictures. */
public class PhotoActivityTest extends AppraiseTestCase {

    /**
     * Logs in user 1 and sets the qualification flag before starting the appraisal for the bag
     * category; every test here begins from this start page.
     */
    private ActivityController<StartAuthenticationActivity> openStartPage() {
        logIn("1");
        SharePreferanceHelper.getInstance().setGotQualification(true);
        return startAppraisal(openHome(), R.id.view_category_selector_img_bag);
    }

    @Test
    public void takenPictureIsSavedAndHandedBack() {
        ActivityController<StartAuthenticationActivity> page = openStartPage();
        PhotoActivity photo = openCamera(page);

        photo.findViewById(R.id.activity_photo_img_take_photo).performClick();
        // A failed autofocus takes no picture: the page stays open and slot 0 of
        // PictureSelectHelper gets no path.
        focus(photo, false);
        assertFalse(photo.isFinishing());
        assertEquals("", PictureSelectHelper.getInstance().getPath(0));

        photo.findViewById(R.id.activity_photo_img_take_photo).performClick();
        // With focus succeeding, the picture is taken and the page finishes.
        focus(photo, true);
        assertTrue(photo.isFinishing());
        File saved = new File(PictureSelectHelper.getInstance().getPath(0));
        // The saved file sits directly in FileUtil.SDCARD_PATH and has some content.
        assertEquals(new File(FileUtil.SDCARD_PATH), saved.getParentFile());
        assertTrue(saved.length() > 0);

        backTo(page);
        // Back on the start page, the first thumbnail's image gets its drawable asynchronously,
        // hence the wait.
        final SelectAuthenPictureItemView thumbnail = thumbnails(page.get()).get(0);
        final ImageView picture =
                (ImageView) thumbnail.findViewById(R.id.view_select_authen_picture_item_img_item);
        waitFor(() -> picture.getDrawable() != null);
        // Exactly one thumbnail: the failed focus earlier added none.
        assertEquals(1, thumbnails(page.get()).size());
    }

    @Test
    public void switchedCameraShowsItsPreview() {
        // Two cameras are registered before the page opens, id 0 facing back and id 1 facing
        // front, so the switch has a second camera to go to.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        ActivityController<StartAuthenticationActivity> page = openStartPage();
        PhotoActivity photo = openCamera(page);
        Camera first = camera(photo);

        photo.findViewById(R.id.activity_photo_img_camaro_exchange).performClick();
        // The switch must yield a new Camera object opened for id 1, previewing onto a display
        // with a 90 degree orientation.
        assertNotSame(first, camera(photo));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(photo)).isPreviewing());
        assertNotNull(shadowOf(camera(photo)).getPreviewDisplay());
        assertEquals(90, shadowOf(camera(photo)).getDisplayOrientation());
    }

    @Test
    public void pictureAndPreviewSizesAreSupportedOnesOfTheScreensShape() {
        ActivityController<StartAuthenticationActivity> page = openStartPage();
        PhotoActivity photo = openCamera(page);
        // a camera with a square and a wide size, and no 640x480
        Camera.Parameters parameters = camera(photo).getParameters();
        // These are the raw keys Camera.Parameters reads its supported picture and preview size
        // lists from; showPreview then has the page pick sizes again.
        parameters.set("picture-size-values", "720x720,1280x720");
        parameters.set("preview-size-values", "720x720,1280x720");
        showPreview(photo);

        parameters = camera(photo).getParameters();
        // Of the two sizes offered, 1280x720 is expected for both the picture and the preview, so
        // the square 720x720 is passed over.
        assertEquals(1280, parameters.getPictureSize().width);
        assertEquals(720, parameters.getPictureSize().height);
        assertEquals(1280, parameters.getPreviewSize().width);
        assertEquals(720, parameters.getPreviewSize().height);
    }

    @Test
    public void leavingTheCameraAddsNothing() {
        ActivityController<StartAuthenticationActivity> page = openStartPage();
        PhotoActivity photo = openCamera(page);
        // Back without taking a picture finishes the camera page.
        photo.onBackPressed();
        assertTrue(photo.isFinishing());

        backTo(page);
        // No thumbnail is added and the start page stays open.
        assertEquals(0, thumbnails(page.get()).size());
        assertFalse(page.get().isFinishing());
    }
}
