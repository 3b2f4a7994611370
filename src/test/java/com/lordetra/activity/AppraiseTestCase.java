package com.lordetra.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.AppTestCase;
import com.lordetra.application.R;
import com.lordetra.baseFunction.PictureSelectHelper;
import com.lordetra.module.storage.PreferenceManager;
import com.lordetra.viewModule.authenticate.AuthenticationItemView;
import com.lordetra.viewModule.authenticate.SelectAuthenPictureItemView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.List;

import backend.BackendServer;
import backend.State;

/**
 * Shared steps of the appraisal tests (J28-J36, J56): a fresh backend and appraisal state, logging in, and
 * pages that the tests bring back to the front when the pages above them close.
 */
public abstract class AppraiseTestCase extends AppTestCase {

    /** Singletons of the appraisal pages that keep one test's lists, picture slots or scan. */
    private static final String[][] APPRAISAL_SINGLETONS = {
            {"com.lordetra.baseFunction.ValidateParser", "mInstance"},
            {"com.lordetra.baseFunction.PictureSelectHelper", "mInstance"},
            {"com.lordetra.baseFunction.LoadPicturesHelper", "mInstance"},
    };

    protected State state;

    @Before
    public void setUpAppraisals() throws Exception {
        state = BackendServer.get().state();
        dropSingletons(APPRAISAL_SINGLETONS);
        // This runs after the base class's @Before, once its singletons are already dropped.
        PreferenceManager.getInstance(app).saveBooleanValue(app.getString(R.string.firstin_flag), false);
    }

    /** Opens the page the app asked for last and keeps its lifecycle, so the test can bring it back later. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> openNext(Class<T> pageClass) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app opened no page", intent);
        // The controller is kept so the test can pause and resume the page later. Unlike nextPage,
        // only idle runs here, so the page's requests may still be on their way.
        ActivityController<T> page = Robolectric.buildActivity(pageClass, intent).setup();
        idle();
        return page;
    }

    /** The pages above this one closed: the system brings it back to the front. */
    protected static void backTo(ActivityController<?> page) {
        // Pause comes first so the resume follows a pause, as the lifecycle requires.
        page.pause().resume();
    }

    /** The camera page's preview surface appears, as the device's would. */
    protected static void showPreview(PhotoActivity photo) {
        SurfaceView surface = (SurfaceView) photo.findViewById(R.id.activity_photo_surfaceView_camera);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // surfaceCreated goes to every callback before the size change, in the order a real
        // surface reports them.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 640, 480);
    }

    protected static boolean popupShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, hence the isShowing check.
        return dialog != null && dialog.isShowing();
    }

    /**
     * Opens the Appraise tab and returns its list once it shows the server's rows: the list and the
     * qualification check share one parser, so a tap before that answer could take its callback.
     */
    protected PullToRefreshListView openAppraiseTab(MainPageActivity home) {
        home.findViewById(R.id.activity_main_rb_appraise).performClick();
        idle();
        final PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.fragment_appraise_list_goods);
        // The list and the qualification check share one parser, so nothing is tapped until the
        // rows have come.
        waitFor(() -> rows(list).size() > 0);
        return list;
    }

    /** From the Appraise tab's title, past the qualification check and the category picker. */
    protected ActivityController<StartAuthenticationActivity> startAppraisal(MainPageActivity home, int categoryId) {
        openAppraiseTab(home);
        tapTitleRight(home.findViewById(R.id.fragment_appraise_view_title));
        final View selector = home.findViewById(R.id.activity_main_view_categoryselector);
        // The category picker appears only after the qualification check answers.
        waitFor(selector::isShown);
        selector.findViewById(categoryId).performClick();
        return openNext(StartAuthenticationActivity.class);
    }

    /** The picture thumbnails of the appraisal page, in order. */
    protected static List<SelectAuthenPictureItemView> thumbnails(StartAuthenticationActivity page) {
        return childrenOf((LinearLayout) page.findViewById(R.id.activity_authentication_layout_container),
                SelectAuthenPictureItemView.class);
    }

    /** The camera's autofocus ends, as the device's would. */
    protected static void focus(PhotoActivity photo, boolean success) {
        Camera camera = camera(photo);
        shadowOf(camera).invokeAutoFocusCallback(success, camera);
    }

    /** The camera that the camera page holds. */
    protected static Camera camera(PhotoActivity photo) {
        try {
            Field field = PhotoActivity.class.getDeclaredField("mCamera");
            // mCamera is null until the page has opened its camera, and shadowOf on it then fails.
            field.setAccessible(true);
            return (Camera) field.get(photo);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps add on the appraisal page and returns the camera page it opens, its preview shown. */
    protected PhotoActivity openCamera(ActivityController<StartAuthenticationActivity> startPage) {
        startPage.get().findViewById(R.id.activity_start_authentication_layout_add).performClick();
        // The start page is paused as the camera page covers it, so the later backTo follows a
        // pause.
        startPage.pause();
        PhotoActivity photo = openNext(PhotoActivity.class).get();
        showPreview(photo);
        return photo;
    }

    /** Adds a picture to the appraisal page through its add tile and the camera page; returns the picture's file. */
    protected String takePhoto(ActivityController<StartAuthenticationActivity> startPage) {
        PhotoActivity photo = openCamera(startPage);
        photo.findViewById(R.id.activity_photo_img_take_photo).performClick();
        // A successful autofocus must end with the camera page finishing; otherwise the assertion
        // below fails.
        focus(photo, true);
        assertTrue("the camera page stayed open", photo.isFinishing());
        int index = PictureSelectHelper.getInstance().getCurrentIndex();
        String path = PictureSelectHelper.getInstance().getPath(index);
        backTo(startPage);
        return path;
    }

    /** The shown popup's text. */
    protected static String popupText() {
        return ((TextView) popup().findViewById(R.id.popup_content)).getText().toString();
    }

    /** The appraisal rows the list shows, in order (the spacers between them left out). */
    protected static List<AuthenticationItemView> rows(PullToRefreshListView list) {
        // Only AuthenticationItemView rows are kept, which drops the spacer rows between them.
        return rows(list.getRefreshableView(), AuthenticationItemView.class);
    }
}
