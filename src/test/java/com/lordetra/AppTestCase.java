package com.lordetra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.activity.MainPageActivity;
import com.lordetra.activity.category.FilterActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.SharePreferanceHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.business.BaseParser;
import com.lordetra.business.ThreadManager;
import com.lordetra.business.entity.UserParser;
import com.lordetra.database.NormalDatabase;
import com.lordetra.module.storage.PreferenceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.State;

/**
 * Base of the app's tests: the app starts as its manifest says, the backend stand-in runs on this
 * machine, and the singletons that outlive one test are dropped before the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** Singletons that keep the first test's context, preferences or database. */
    private static final String[][] SINGLETONS = {
            {"com.lordetra.module.storage.PreferenceManager", "sPreferenceManager"},
            {"com.lordetra.baseFunction.SharePreferanceHelper", "mInstance"},
            {"com.lordetra.database.NormalDatabase", "mInstance"},
    };

    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The backend stand-in listens where the app's host_url points.
        String host = app.getString(R.string.host_url);
        System.setProperty("qiniu.upload.url", host + "/upload");
        // Uri.getPort gives -1 when host_url names no port. start is called before every test and
        // reset follows it, so each test begins from a reset backend state.
        backend.BackendServer.start(Uri.parse(host).getPort()).reset();
        // Dropped before the app touches them in this test, so they are rebuilt against this
        // test's Application rather than an earlier test's.
        dropSingletons(SINGLETONS);
        // The logged-in user of an earlier test would otherwise still count as logged in.
        UserParser.getInstance().clear();
    }

    /** Drops the given singletons ({class, field}), so the next use builds them for this test's app. */
    protected static void dropSingletons(String[][] singletons) throws ReflectiveOperationException {
        for (String[] singleton : singletons) {
            // getDeclaredField sees only fields declared in that class itself. A misspelt or
            // inherited name throws NoSuchFieldException.
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // set(null, ...) works only on a static field. An instance field throws
            // NullPointerException.
            field.set(null, null);
        }
    }

    /**
     * Logs the seed user in as a finished login leaves the app: a token that the backend issued, the
     * account row, the user and the token saved. Returns the token.
     */
    protected String logIn(String userId) {
        State state = backend.BackendServer.get().state();
        // The token follows from the id, e.g. "u1" gives "token-u1". Logging the same user in
        // twice reuses one token.
        String token = "token-" + userId;
        Define.AccountInfo account = new Define.AccountInfo();
        // The backend's server thread reads this state too, so the token is written and the user
        // read under its lock.
        synchronized (state) {
            state.tokens.put(token, userId);
            State.User user = state.user(userId);
            account.id = user.id;
            account.username = user.username;
            account.nickname = user.nickname;
            account.money = user.money;
            account.sex = user.sex;
            account.location = user.location;
        }
        // The app-side saves need no backend state, so they run outside the lock.
        NormalDatabase.getInstance(app).addAccount(account);
        UserParser.getInstance().setUserInfo(account, token);
        SharePreferanceHelper.getInstance().saveAccessToken(token);
        return token;
    }

    /**
     * Pulls the view down (or up, at its end) and lets go, as far as its mode allows: the view shows
     * its spinner and runs the listener that the page gave it. Returns false when the mode does not
     * allow that pull.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static boolean pull(PullToRefreshBase view, boolean up) {
        PullToRefreshBase.Mode mode = view.getMode();
        // A pull up needs the footer layout and a pull down needs the header, e.g. PULL_FROM_START
        // allows only the pull down.
        if (up ? !mode.showFooterLoadingLayout() : !mode.showHeaderLoadingLayout()) {
            return false;
        }
        // The view is put into its refreshing state before its listener runs, as after a real
        // release. The argument false asks for no scroll animation.
        view.setRefreshing(false);
        try {
            Field single = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
            single.setAccessible(true);
            Field both = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            both.setAccessible(true);
            // A single OnRefreshListener wins over OnRefreshListener2. With neither set, the cast
            // value is null and the call throws NullPointerException.
            if (single.get(view) != null) {
                ((PullToRefreshBase.OnRefreshListener) single.get(view)).onRefresh(view);
            } else if (up) {
                ((PullToRefreshBase.OnRefreshListener2) both.get(view)).onPullUpToRefresh(view);
            } else {
                ((PullToRefreshBase.OnRefreshListener2) both.get(view)).onPullDownToRefresh(view);
            }
        } catch (ReflectiveOperationException e) {
            // A field name the library does not have fails the test instead of skipping the pull.
            throw new AssertionError(e);
        }
        return true;
    }

    /** Starts the manifest's launcher activity as the system would. */
    protected Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The intent is null when the manifest declares no MAIN/LAUNCHER activity.
        assertNotNull("no launcher activity", intent);
        return startIntent(intent);
    }

    /**
     * Starts the app as a returning user would and returns its home page once the Home tab shows
     * the server's rows (a tab switched before that would meet HomeFragment's late answer).
     */
    protected MainPageActivity openHome() {
        // Marking the guide as seen makes the launcher page's next page the main page.
        PreferenceManager.getInstance(app).saveBooleanValue(app.getString(R.string.firstin_flag), false);
        launch();
        MainPageActivity home = (MainPageActivity) nextPage();
        final ListView rows = ((PullToRefreshListView) home.findViewById(R.id.fragment_home_list_datashow))
                .getRefreshableView();
        // An answer with no rows never satisfies this, and the wait fails after 30 s.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        return home;
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        return activityClass.cast(startIntent(new Intent(app, activityClass)));
    }

    /** Opens the page that the app asked for last, as the system would, and returns it. */
    protected Activity nextPage() {
        // getNextStartedActivity removes the intent it returns, so each call opens the following
        // request. It returns null when none is left.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app opened no page", intent);
        return startIntent(intent);
    }

    @SuppressWarnings("unchecked")
    private Activity startIntent(Intent intent) {
        try {
            Class<? extends Activity> activityClass =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, resume and makes the page visible. settle then waits for
            // the requests the page sent while starting.
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the app posted to the main thread. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hands a server reply to the parser (its mode set) as the app's request thread does, and returns
     * the code that its callback then gets.
     */
    protected int parse(BaseParser parser, String reply) {
        // A one-element array lets the lambda write the code. 0 comes back when the callback never
        // runs.
        final int[] code = {0};
        parser.setCallback(answer -> code[0] = answer);
        parser.setParseData(reply);
        // The parser runs on the test thread. idle then runs anything the callback path posted to
        // the main thread before the code is read.
        parser.run();
        idle();
        return code[0];
    }

    /** Waits until the requests that the app sent have answered and their callbacks ran. */
    protected void settle() {
        // A condition that always holds leaves only the requests and the main looper to wait for.
        waitFor(() -> true);
    }

    /**
     * Lets the app's worker threads answer, and runs their callbacks, until the condition holds and
     * no request of the app is on its way any more, as a user waits for the page before the next tap
     * (the app's parsers are shared, so a tap in between could take an earlier answer's callback).
     */
    protected void waitFor(Callable<Boolean> condition) {
        // The limit is 30 s of wall-clock time, checked every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                // idle runs first so callbacks of finished requests have run. isIdle is checked
                // last to catch anything posted by the condition or by those callbacks.
                if (condition.call() && requestsDone() && shadowOf(Looper.getMainLooper()).isIdle()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception, the condition's or an interrupt of the sleep, fails the test.
            throw new AssertionError(e);
        }
        fail("timed out waiting for the app");
    }

    /** True when the pool that runs the app's requests and parses has no job running or waiting. */
    private static boolean requestsDone() throws ReflectiveOperationException {
        Field pool = ThreadManager.class.getDeclaredField("threadPool");
        pool.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) pool.get(ThreadManager.getHttpManager());
        // Both must be empty: a queued job has not started yet, and a running one may still post
        // its callback.
        return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
    }

    /**
     * Waits until the view shows the picture that the app uploaded to the address it named (on one of
     * its upload hosts): the colour in the middle of what the view shows is that of the file the
     * server keeps under the address's key (within what JPEG and RGB 565 change). The picture must not
     * be larger than the view: Robolectric keeps no pixels of a picture that the loader scales down.
     */
    protected void waitForUploadedPicture(final ImageView view, String address) {
        // The key is the part after the last '/'. An address without '/' is used whole, since
        // lastIndexOf gives -1 and -1 + 1 is 0.
        String key = address.substring(address.lastIndexOf('/') + 1);
        State state = backend.BackendServer.get().state();
        byte[] file;
        synchronized (state) {
            file = state.files.get(key);
        }
        assertNotNull("the server holds no file " + key, file);
        // decodeByteArray gives null for bytes it cannot decode, and middle then throws
        // NullPointerException.
        final int uploaded = middle(BitmapFactory.decodeByteArray(file, 0, file.length));
        waitFor(() -> {
            if (!(view.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            int shown = middle(((BitmapDrawable) view.getDrawable()).getBitmap());
            // Alpha 255 rules out a transparent placeholder. The tolerance of 16 covers RGB 565,
            // which keeps red and blue in steps of 8 and green in steps of 4, plus JPEG's drift.
            return Color.alpha(shown) == 255 && Math.abs(Color.red(shown) - Color.red(uploaded)) < 16
                    && Math.abs(Color.green(shown) - Color.green(uploaded)) < 16
                    && Math.abs(Color.blue(shown) - Color.blue(uploaded)) < 16;
        });
    }

    private static int middle(Bitmap bitmap) {
        // For a 64 × 48 bitmap this reads pixel (32, 24).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Lays the list out again at its size, as the next frame would after a change. */
    protected static void layOut(AbsListView list) {
        // It is measured at its current size. A list that was never laid out is 0 × 0 and keeps no
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Scrolls the list to the position, as a user would, and returns the row shown there. */
    protected static View rowAt(AbsListView list, int position) {
        list.setSelection(position);
        layOut(list);
        // For example, position 12 with first visible 10 is child 2. This gives null when the
        // position is not among the laid-out children.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The names of the filter page's rows, in order. */
    protected static List<String> filterRows(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView builds a fresh row, not the one the list shows.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.view_filter_list_item_img_brand_name)).getText().toString());
        }
        return names;
    }

    /** Scrolls the filter page's list to the row of that name and taps it. */
    protected static void choose(ListView list, String name) {
        // indexOf takes the first row of that name and gives -1 when none matches.
        int position = filterRows(list).indexOf(name);
        assertTrue("no row " + name, position >= 0);
        list.performItemClick(rowAt(list, position), position, list.getAdapter().getItemId(position));
    }

    /** Taps the filter button, picks the row of that name on the filter page and comes back. */
    protected void filter(Activity page, int button, String choice) {
        page.findViewById(button).performClick();
        Activity filter = nextPage();
        assertTrue(filter instanceof FilterActivity);
        final ListView rows = (ListView) filter.findViewById(R.id.activity_filter_list);
        waitFor(() -> rows.getCount() > 1);
        choose(rows, choice);
        // Choosing a row must close the filter page. backTo then does the pause and resume that
        // returning to the page would.
        assertTrue(filter.isFinishing());
        backTo(page);
    }

    /** Brings the page back to the front, as when the page it opened has closed. */
    protected void backTo(Activity page) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Pause comes first so the resume follows a pause, as the lifecycle requires.
        instrumentation.callActivityOnPause(page);
        instrumentation.callActivityOnResume(page);
        idle();
    }

    /** Makes the given activity the only one of the task, as getRunningTasks reports it. */
    protected void setOnlyTask(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Code that reads getRunningTasks sees this page as the only one of its task.
        task.numActivities = 1;
        task.topActivity = activity.getComponentName();
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    protected Activity currentPage() {
        return StaticFunction.getPageHelper().getCurActivity();
    }

    /** The text of the latest toast, whether plain or shown through the app's custom_toast. */
    protected String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // A custom_toast view holds toastText. A plain toast's view does not, so its text comes
        // from the shadow instead.
        if (toast != null && toast.getView() != null) {
            TextView text = (TextView) toast.getView().findViewById(R.id.toastText);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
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

    /** Taps the right text (e.g. 发布) of a page's title view. */
    protected static void tapTitleRight(View title) {
        title.findViewById(R.id.view_title_text_right).performClick();
    }

    protected static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    protected static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The text of the view's TextView with the given id. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows the list's adapter shows that are of the given type, in order. */
    protected static <T extends View> List<T> rows(ListView list, Class<T> type) {
        List<T> result = new ArrayList<T>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list. Rows are freshly built, and header or footer rows
        // count when they match the type.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (type.isInstance(row)) {
                result.add(type.cast(row));
            }
        }
        return result;
    }

    /** The adapter of the list's own rows, without the header and footer rows that the list adds. */
    protected static ListAdapter wrappedAdapter(AbsListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with headers or footers wraps its adapter in HeaderViewListAdapter. A list
        // without them returns its own adapter as is.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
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

    /** The texts of the shown TextViews under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> result = new ArrayList<String>();
        collectTexts(view, result);
        return result;
    }

    private static void collectTexts(View view, List<String> result) {
        // isShown is false when the view or any ancestor is not VISIBLE, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out. A view's own text comes before its children's, depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), result);
            }
        }
    }
}
