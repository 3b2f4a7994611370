/*
 * Tests the account settings page reached from the Mine tab: the avatar from a camera result or a
 * gallery pick, sex from a choice popup, and nickname and location each on a detail page, all
 * checked against the server's user. openSettings waits until the backend knows the upload token
 * the app holds, so later uploads can be accepted. choose opens the popup, checks its choices and
 * picks one. Camera and gallery results are fed back through Robolectric's activity shadow, using
 * the intent the page started.
 */
package com.lordetra.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordetra.AccountTestCase;
import com.lordetra.MediaProvider;
import com.lordetra.activity.MainPageActivity;
import com.lordetra.application.R;
import com.lordetra.baseView.CommonPopupView;
import com.lordetra.business.entity.UserParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J47-J49: the account settings page: avatar from the camera or the gallery, sex, nickname and location. */
public class PersonalSettingTest extends AccountTestCase {

    /**
     * Builds a 48 by 48 bitmap filled with one colour, giving the page a real image to upload.
     */
    private static Bitmap picture(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /**
     * Set by openSettings so the camera test can return to the Mine tab afterwards.
     */
    private MainPageActivity home;

    /** Opens the Mine tab, waits for its profile, then opens the account settings once their upload token came. */
    private PersonalSettingActivity openSettings() {
        home = openMine();
        // The nickname appears once the profile has loaded, and only then is the account row
        // tapped.
        waitFor(() -> "小雅".equals(text(home, R.id.fragment_mine_text_nickname)));
        home.findViewById(R.id.fragment_mine_layout_account).performClick();
        PersonalSettingActivity settings = (PersonalSettingActivity) nextPage();
        assertTrue(texts(settings.getWindow().getDecorView()).contains(app.getString(R.string.mine_text_account_title)));
        // The token is read from UserParser and looked up in the backend's token map under the
        // state lock.
        waitFor(() -> {
            synchronized (state()) {
                return state().uploadTokens.containsKey(UserParser.getInstance().getQiniuToken());
            }
        });
        return settings;
    }

    /** Taps a settings row that opens the choice popup, checks its choices and picks one. */
    private static void choose(Activity settings, int row, List<String> choices, int pick) {
        settings.findViewById(row).performClick();
        CommonPopupView popup = (CommonPopupView) settings.findViewById(R.id.activity_personal_setting_common_popup_view);
        assertTrue(popup.isShown());
        ListView list = (ListView) popup.findViewById(R.id.view_common_popup_listview);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        assertEquals(choices, shown);
        // The view argument is null, so the position alone picks the choice. The popup must close
        // afterwards.
        list.performItemClick(null, pick, 0);
        assertFalse(popup.isShown());
    }

    /** The key under which the server keeps the avatar whose address it holds. */
    private static String avatarKey() {
        String photo = serverUser().photo;
        // When the avatar is not on the image host, the assertion fails with the address as its
        // message.
        assertTrue(photo, photo.startsWith("http://images.example/"));
        return photo.substring("http://images.example/".length());
    }

    @Test
    public void avatarFromTheCameraGoesUpAndShowsOnTheMineTab() {
        // The camera choice is tested with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersonalSettingActivity settings = openSettings();
        choose(settings, R.id.activity_personalsetting_layout_photo, Arrays.asList("使用相机", "使用相册"), 0);
        ShadowActivity.IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        Intent shot = new Intent();
        // The shot comes back as a bitmap in the result's data extra.
        shot.putExtra("data", picture(Color.RED));
        shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, shot);
        waitFor(() -> "修改成功".equals(latestToast()));
        synchronized (state()) {
            // The server must hold non-empty bytes under the key taken from the user's new avatar
            // address.
            byte[] uploaded = state().files.get(avatarKey());
            assertNotNull(uploaded);
            assertTrue(uploaded.length > 0);
        }

        // back on the Mine tab, a pull shows the new avatar
        settings.finish();
        returnTo(home);
        // Pulling with false refreshes the Mine tab's scroll view, after which its avatar must
        // load from the new address.
        pull((PullToRefreshScrollView) home.findViewById(R.id.fragment_mine_scrollview), false);
        waitForUploadedPicture((ImageView) home.findViewById(R.id.fragment_mine_img_photo), serverUser().photo);
    }

    @Test
    public void avatarFromTheGalleryGoesUpAndAFailedUploadSaysSo() throws Exception {
        // The gallery pick resolves to a real JPEG on disk, registered in a test media provider
        // under its path.
        File file = new File(app.getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(file);
        picture(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        // picked is the content address the provider returned for the inserted row.
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        PersonalSettingActivity settings = openSettings();

        choose(settings, R.id.activity_personalsetting_layout_photo, Arrays.asList("使用相机", "使用相册"), 1);
        ShadowActivity.IntentForResult gallery = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The pick intent must target external images.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
        shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> "修改成功".equals(latestToast()));
        String first = avatarKey();
        synchronized (state()) {
            assertNotNull(state().files.get(first));
        }

        // the server no longer takes the page's upload token: the upload fails and the avatar stays
        synchronized (state()) {
            // With the tokens cleared, the next upload fails and the avatar key must stay the
            // first one.
            state().uploadTokens.clear();
        }
        choose(settings, R.id.activity_personalsetting_layout_photo, Arrays.asList("使用相机", "使用相册"), 1);
        gallery = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> "上传头像失败".equals(latestToast()));
        assertEquals(first, avatarKey());

        // a pick that the media store does not know changes nothing
        choose(settings, R.id.activity_personalsetting_layout_photo, Arrays.asList("使用相机", "使用相册"), 1);
        gallery = shadowOf(settings).getNextStartedActivityForResult();
        // An address outside the media store resolves to no file. settle lets any pending work run
        // before the key is compared.
        shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://elsewhere/1")));
        settle();
        assertEquals(first, avatarKey());
    }

    @Test
    public void sexChoiceIsSaved() {
        PersonalSettingActivity settings = openSettings();
        // The seed holds the second choice, so picking index 0 must change the value both on the
        // server and in UserParser's account info.
        assertEquals("女", serverUser().sex);
        choose(settings, R.id.activity_personalsetting_layout_sex, Arrays.asList("男", "女"), 0);
        waitFor(() -> "修改成功".equals(latestToast()));
        assertEquals("男", serverUser().sex);
        assertEquals("男", UserParser.getInstance().getAccountInfo().sex);
    }

    @Test
    public void nicknameAndLocationAreSavedAndEmptyFieldsAreRefused() {
        PersonalSettingActivity settings = openSettings();

        settings.findViewById(R.id.activity_personalsetting_layout_nickname).performClick();
        PersonalDetailSettingActivity nickname = (PersonalDetailSettingActivity) nextPage();
        assertTrue(texts(nickname.getWindow().getDecorView()).contains(app.getString(R.string.mine_text_account_nickname)));
        // Confirming with an empty field shows a toast, keeps the page open and leaves the
        // server's nickname as seeded.
        nickname.findViewById(R.id.activity_personal_detail_text_confirm).performClick();
        assertEquals("请填写昵称", latestToast());
        assertFalse(nickname.isFinishing());
        assertEquals("小雅", serverUser().nickname);
        type(nickname, R.id.activity_personal_detail_edit_content, "雅雅");
        nickname.findViewById(R.id.activity_personal_detail_text_confirm).performClick();
        // A valid nickname closes the page once saved, so the toast is checked only after it
        // finishes.
        waitFor(() -> nickname.isFinishing());
        assertEquals("修改成功", latestToast());
        assertEquals("雅雅", serverUser().nickname);

        settings.findViewById(R.id.activity_personalsetting_layout_location).performClick();
        PersonalDetailSettingActivity location = (PersonalDetailSettingActivity) nextPage();
        assertTrue(texts(location.getWindow().getDecorView()).contains(app.getString(R.string.mine_text_account_location)));
        // The location page is the same activity with a different title, and it refuses empty
        // input in the same way.
        location.findViewById(R.id.activity_personal_detail_text_confirm).performClick();
        assertEquals("请填写所在地", latestToast());
        assertFalse(location.isFinishing());
        assertEquals("北京", serverUser().location);
        type(location, R.id.activity_personal_detail_edit_content, "上海");
        location.findViewById(R.id.activity_personal_detail_text_confirm).performClick();
        waitFor(() -> location.isFinishing());
        assertEquals("修改成功", latestToast());
        assertEquals("上海", serverUser().location);
        // Both detail pages return to the settings page, which stays open throughout.
        assertFalse(settings.isFinishing());
    }
}
