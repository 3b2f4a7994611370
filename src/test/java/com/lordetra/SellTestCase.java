package com.lordetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.FileUtil;
import com.lordetra.baseFunction.PictureSelectHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.TitleView;
import com.lordetra.module.storage.PreferenceManager;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.State;

/**
 * Shared steps of the consignment, selling, balance and withdrawal tests (jobs J50-J55, J57-J62): a
 * fresh backend and sale state, logging in, list rows, popups and the photo a slot gets back.
 */
public abstract class SellTestCase extends AppTestCase {

    /** Singletons that keep one test's sale list, upload flag, chosen brand or picture slots. */
    private static final String[][] SELL_SINGLETONS = {
            {"com.lordetra.business.entity.SaleOrderParser", "mInstance"},
            {"com.lordetra.business.entity.BrandParser", "mInstance"},
            {"com.lordetra.baseFunction.PictureSelectHelper", "mInstance"},
    };

    protected State state;

    @Before
    public void setUpSelling() throws Exception {
        state = BackendServer.get().state();
        for (String[] singleton : SELL_SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        PreferenceManager.getInstance(app).saveBooleanValue(app.getString(R.string.firstin_flag), false);
    }

    /** The rows the list's adapter shows that are of the given type, in order. */
    protected static <T extends View> List<T> rows(ListView list, Class<T> type) {
        List<T> result = new ArrayList<T>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (type.isInstance(row)) {
                result.add(type.cast(row));
            }
        }
        return result;
    }

    /** The direct children of the group that are of the given type, in order. */
    protected static <T extends View> List<T> childrenOf(ViewGroup group, Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                result.add(type.cast(group.getChildAt(i)));
            }
        }
        return result;
    }

    /** The page the app asked for last, without opening it, and the map it handed that page. */
    protected Map<String, Object> askedFor(Class<? extends Activity> pageClass, Define.KEY_PAGEID pageId) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app opened no page", intent);
        assertEquals(pageClass.getName(), intent.getComponent().getClassName());
        return StaticFunction.getPageHelper().getPageInfo(pageId);
    }

    /** Brings the page back to the front, as when the page it opened has closed. */
    protected void backTo(Activity page) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(page);
        instrumentation.callActivityOnResume(page);
        idle();
    }

    /** The photo page took a picture for the slot it was opened for and closed. */
    protected void photoTaken(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        String path = FileUtil.SDCARD_PAHT + "/photo_" + System.nanoTime() + ".jpg";
        FileUtil.writeImage(bitmap, path, 100);
        PictureSelectHelper.getInstance().setPath(path);
    }

    /** Taps the title's right text. */
    protected static void tapTitleRight(TitleView title) {
        title.findViewById(R.id.view_title_text_right).performClick();
    }

    /** The popup shown last. */
    protected static Dialog popup() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no popup", dialog);
        return dialog;
    }

    /** Taps the OK button of the popup shown last. */
    protected void confirmPopup() {
        popup().findViewById(R.id.popup_ok_btn).performClick();
        idle();
    }

    protected static final int[] PHOTO_COLOURS = {
            Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA
    };
}
