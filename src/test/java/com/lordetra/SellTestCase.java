package com.lordetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.FileUtil;
import com.lordetra.baseFunction.PictureSelectHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.module.storage.PreferenceManager;

import org.junit.Before;

import java.util.Map;

import backend.BackendServer;
import backend.State;

/**
 * Shared steps of the consignment, selling, balance and withdrawal tests (jobs J50-J55, J57-J62): a
 * fresh sale state, the page the app asked for and the photo a slot gets back.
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
        // The base class's @Before runs first, so both sets of singletons are dropped before this
        // test uses them.
        dropSingletons(SELL_SINGLETONS);
        PreferenceManager.getInstance(app).saveBooleanValue(app.getString(R.string.firstin_flag), false);
    }

    /** The page the app asked for last, without opening it, and the map it handed that page. */
    protected Map<String, Object> askedFor(Class<? extends Activity> pageClass, Define.KEY_PAGEID pageId) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app opened no page", intent);
        // The intent is taken from the queue here, so the page is never opened and a later
        // nextPage will not see it.
        assertEquals(pageClass.getName(), intent.getComponent().getClassName());
        // The map is read from the page helper under pageId, not from the intent.
        return StaticFunction.getPageHelper().getPageInfo(pageId);
    }

    /** The photo page took a picture for the slot it was opened for and closed. */
    protected void photoTaken(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // nanoTime gives each photo its own file, so successive photos do not overwrite one
        // another.
        String path = FileUtil.SDCARD_PATH + "/photo_" + System.nanoTime() + ".jpg";
        // Quality 100 keeps the flat colour within the tolerance that waitForUploadedPicture
        // allows.
        FileUtil.writeImage(bitmap, path, 100);
        PictureSelectHelper.getInstance().setPath(path);
    }

    /**
     * Six clearly distinct colours, so each slot's picture can be told apart by its middle pixel.
     */
    protected static final int[] PHOTO_COLOURS = {
            Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA
    };
}
