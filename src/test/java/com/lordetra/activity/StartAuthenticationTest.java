/*
 * Drives the start-appraisal page in Robolectric against a backend whose State the tests read
 * directly. Each test logs in, opens the page from home or from an appraisal's detail, and acts
 * through helpers from AppraiseTestCase: it takes photos, deletes thumbnails, types a description
 * and taps the title's right button. It then checks the toast shown, whether the page finished,
 * and what reached the backend's validates and files. Every read of the shared State happens
 * inside synchronized (state), including the before and after counts. Submits are asynchronous, so
 * successful ones are awaited with waitFor on the toast text.
 */
package com.lordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.application.R;
import com.lordetra.baseFunction.SharePreferanceHelper;
import com.lordetra.viewModule.authenticate.ExamplePictureItemView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.State;

/** J30 and J31: starting an appraisal with photos and a description, and the author editing one (its uploaded photo shows on its detail, J34, and its edit page). */
public class StartAuthenticationTest extends AppraiseTestCase {

    /**
     * Counts appraisals under the State lock, so a count taken before an action can be compared
     * with one taken after it.
     */
    private int appraisalCount() {
        synchronized (state) {
            return state.validates.size();
        }
    }

    @Test
    public void photosAndDescriptionStartAnAppraisal() {
        logIn("1");
        ActivityController<StartAuthenticationActivity> page = startAppraisal(openHome(),
                R.id.view_category_selector_img_bag);
        StartAuthenticationActivity start = page.get();
        // The example strip holds 11 example-picture views for the bag category before any photo
        // is taken.
        assertEquals(11, childrenOf((LinearLayout) start.findViewById(
                R.id.activity_authentication_layout_example_container), ExamplePictureItemView.class).size());

        // Six photos are taken. The second test shows that five are refused, so six is the
        // smallest set that submits, and each one must exist as a real file.
        for (int i = 0; i < 6; i++) {
            assertTrue(new File(takePhoto(page)).isFile());
        }
        assertEquals(6, thumbnails(start).size());
        ((EditText) start.findViewById(R.id.activity_start_authentication_edit_description)).setText("帮忙看看这只\"包\"");
        tapTitleRight(start.findViewById(R.id.activity_start_authentication_view_title));
        // The submit is sent off the main thread, so the test polls for the success toast before
        // it checks the finished page and the backend.
        waitFor(() -> "成功发起鉴定".equals(latestToast()));

        assertTrue(start.isFinishing());
        assertFalse(SharePreferanceHelper.getInstance().getGotQualification());
        synchronized (state) {
            // The appraisal just created is the last entry of validates.
            State.Validate added = state.validates.get(state.validates.size() - 1);
            assertEquals("1", added.userid);
            assertEquals("帮忙看看这只\"包\"", added.text);
            assertEquals(6, added.photourls.size());
            for (String url : added.photourls) {
                assertTrue(url, url.startsWith("http://uploads.example/"));
                assertTrue(url, state.files.containsKey(url.substring("http://uploads.example/".length())));
            }
        }
    }

    @Test
    public void emptyDescriptionOrTooFewPhotosSendNothing() {
        logIn("1");
        ActivityController<StartAuthenticationActivity> page = startAppraisal(openHome(),
                R.id.view_category_selector_img_shoe);
        StartAuthenticationActivity start = page.get();
        for (int i = 0; i < 6; i++) {
            takePhoto(page);
        }
        View title = start.findViewById(R.id.activity_start_authentication_view_title);
        int before = appraisalCount();

        // Six photos but no description: the submit is refused locally. idle() runs the queued
        // main-thread work so the toast can be read at once.
        tapTitleRight(title);
        idle();
        assertEquals("描述不能为空", latestToast());

        // Deleting a thumbnail first asks for confirmation. Confirming drops the count from 6 to
        // 5, so the next submit, now with a description, fails on the photo count instead.
        thumbnails(start).get(2).findViewById(R.id.view_select_authen_picture_item_img_delete).performClick();
        assertEquals("确定删除吗？", popupText());
        confirmPopup();
        assertEquals(5, thumbnails(start).size());
        ((EditText) start.findViewById(R.id.activity_start_authentication_edit_description)).setText("鞋子");
        tapTitleRight(title);
        idle();
        assertEquals("图片数量不能小于六张", latestToast());
        assertFalse(start.isFinishing());

        // Back asks before abandoning the appraisal. After confirming, the count is unchanged and
        // no file was uploaded, so neither refused submit reached the server.
        start.onBackPressed();
        assertEquals(app.getString(R.string.start_authentication_text_abandon), popupText());
        confirmPopup();
        assertTrue(start.isFinishing());
        assertEquals(before, appraisalCount());
        synchronized (state) {
            assertTrue(state.files.isEmpty());
        }
    }

    @Test
    public void aDeletedPhotoFreesItsSlotForTwentyPhotosThenAddingStops() {
        logIn("1");
        ActivityController<StartAuthenticationActivity> page = startAppraisal(openHome(),
                R.id.view_category_selector_img_bag);
        StartAuthenticationActivity start = page.get();
        // One photo is taken and then deleted before the 20, showing that the limit counts the
        // current thumbnails, not every photo ever taken.
        takePhoto(page);
        thumbnails(start).get(0).findViewById(R.id.view_select_authen_picture_item_img_delete).performClick();
        confirmPopup();
        for (int i = 0; i < 20; i++) {
            takePhoto(page);
        }
        assertEquals(20, thumbnails(start).size());

        // A 21st add is refused with a toast, and no camera page is started.
        start.findViewById(R.id.activity_start_authentication_layout_add).performClick();
        assertEquals("图片数量不能超过二十张", latestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void authorEditsTheirAppraisal() {
        logIn("1");
        // the first of its photos is one that the app uploaded before
        Bitmap red = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // A red 48x48 bitmap compressed to JPEG gives real image bytes. They are stored as
        // "v03_red.jpg" so the upload host has something to serve.
        red.eraseColor(Color.RED);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.JPEG, 90, file);
        String uploaded = "http://uploads.example/v03_red.jpg";
        List<String> photos;
        synchronized (state) {
            state.files.put("v03_red.jpg", file.toByteArray());
            // Appraisal "3" gets the uploaded URL as its first photo. photos copies its list while
            // the lock is held, so the expectations survive the edit.
            state.validate("3").photourls.set(0, uploaded);
            photos = new ArrayList<String>(state.validate("3").photourls);
        }
        // The first expectation becomes the bare file name, because the edited URLs are later
        // checked to end in "/files/" followed by each entry.
        photos.set(0, "v03_red.jpg");
        MainPageActivity home = openHome();
        PullToRefreshListView list = openAppraiseTab(home);
        // 1, 6, 2, then the user's own 3
        rows(list).get(3).performClick();
        AuthenticationDetailActivity detail = openNext(AuthenticationDetailActivity.class).get();
        settle();
        // Waits until the detail's first picture shows the uploaded image.
        waitForUploadedPicture((ImageView) ((ViewGroup) detail.findViewById(
                R.id.activity_authentication_detail_view_pictures)).getChildAt(0), uploaded);
        View edit = detail.findViewById(R.id.activity_authentication_detail_text_edit);
        // The edit link is shown on the user's own appraisal.
        assertEquals(View.VISIBLE, edit.getVisibility());

        edit.performClick();
        StartAuthenticationActivity start = openNext(StartAuthenticationActivity.class).get();
        EditText description = (EditText) start.findViewById(R.id.activity_start_authentication_edit_description);
        // The edit page opens filled with the stored description and all six photos, the first of
        // them showing the uploaded image.
        assertEquals("爱马仕丝巾，盒子上的字体对吗？", description.getText().toString());
        assertEquals(6, thumbnails(start).size());
        waitForUploadedPicture((ImageView) thumbnails(start).get(0).findViewById(
                R.id.view_select_authen_picture_item_img_item), uploaded);
        description.setText("爱马仕丝巾，补充了\"盒子\"的照片");
        tapTitleRight(start.findViewById(R.id.activity_start_authentication_view_title));
        waitFor(() -> "成功发起鉴定".equals(latestToast()));

        assertTrue(start.isFinishing());
        synchronized (state) {
            State.Validate edited = state.validate("3");
            assertEquals("爱马仕丝巾，补充了\"盒子\"的照片", edited.text);
            assertEquals(6, edited.photourls.size());
            for (int i = 0; i < 6; i++) {
                assertTrue(edited.photourls.get(i), edited.photourls.get(i).endsWith("/files/" + photos.get(i)));
            }
            // Only the one seeded file is stored, so saving the edit uploaded no new photo.
            assertEquals(1, state.files.size());
        }
    }
}
