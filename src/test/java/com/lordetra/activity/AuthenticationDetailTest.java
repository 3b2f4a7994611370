/*
 * Checks the appraisal detail page: each test logs in a seed user, reaches the page and waits for
 * its comments before reading its views. The page is reached in one of two ways: by tapping the
 * first row of the Appraise tab, or by jumping to it with only an appraisal id. Comment tests also
 * read the server's State, always inside a synchronized block on that object, to see what was
 * actually posted. Sharing is checked by tapping the title's right image, picking a platform on
 * the share page that opens next, and reading the text that page then shows.
 */
package com.lordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.PictureBrowseView;
import com.lordetra.viewModule.authenticate.CommentItemView;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.State;
import cn.sharesdk.onekeyshare.OnekeyShareActivity;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

/** J34, J35 and J36: an appraisal's detail page, its comments and sharing it. */
public class AuthenticationDetailTest extends AppraiseTestCase {

    /** Opens the newest appraisal (1, by 小雅, appraised, with three comments) from the Appraise tab. */
    private AuthenticationDetailActivity openNewestAppraisal() {
        MainPageActivity home = openHome();
        PullToRefreshListView list = openAppraiseTab(home);
        // The first row of the Appraise list is the newest appraisal, and openNext(...).get()
        // hands back the detail page that this click started.
        rows(list).get(0).performClick();
        final AuthenticationDetailActivity detail = openNext(AuthenticationDetailActivity.class).get();
        // Comments load after the page opens, so the helper returns only once at least one comment
        // row exists; tests that count comments start from that loaded state.
        waitFor(() -> comments(detail).size() > 0);
        return detail;
    }

    private static List<CommentItemView> comments(Activity detail) {
        // Keeps only the CommentItemView children of the comment container; the tests read index 0
        // as the comment shown at the top.
        return childrenOf((LinearLayout) detail.findViewById(R.id.activity_authentication_detail_layout_comment),
                CommentItemView.class);
    }

    private static String content(CommentItemView comment) {
        // Reads the content line, which for a reply already carries the reply prefix and the
        // replied-to name.
        return ((TextView) comment.findViewById(R.id.view_comment_item_text_content)).getText().toString();
    }

    @Test
    public void detailShowsAuthorPhotosVerdictAndComments() {
        // User 2 views an appraisal whose author is user 1 (comments on it go to user 1, as the
        // comment test shows), so the page is seen by someone other than its author.
        logIn("2");
        AuthenticationDetailActivity detail = openNewestAppraisal();
        assertEquals("小雅", text(detail, R.id.activity_authentication_detail_text_name));
        // Only the R.string.time_qian suffix is fixed; the elapsed amount before it depends on the
        // clock.
        assertTrue(text(detail, R.id.activity_authentication_detail_text_time)
                .endsWith(app.getString(R.string.time_qian)));
        // For a viewer who is not the author the edit link is INVISIBLE, not GONE, so it keeps its
        // space in the layout.
        assertEquals(View.INVISIBLE,
                detail.findViewById(R.id.activity_authentication_detail_text_edit).getVisibility());
        assertEquals("朋友送的香奈儿 CF，麻烦帮忙看看真假。", text(detail, R.id.activity_authentication_detail_text_description));
        // Appraisal 1 has a verdict, so the verdict layout is shown and holds it.
        assertTrue(detail.findViewById(R.id.activity_authentication_detail_layout_authenticate).isShown());
        assertEquals("正品", text(detail, R.id.activity_authentication_detail_text_authentication_info));

        ViewPager pictures = (ViewPager) detail.findViewById(R.id.activity_authentication_detail_view_pictures);
        LinearLayout dots = (LinearLayout) detail.findViewById(R.id.activity_authentication_detail_layout_points);
        // One dot per photo: six photos give six dots.
        assertEquals(6, pictures.getAdapter().getCount());
        assertEquals(6, dots.getChildCount());
        // The dot of the current page is the disabled one; moving to page 2 disables dot 2 and
        // enables dot 0 again.
        assertFalse(dots.getChildAt(0).isEnabled());
        pictures.setCurrentItem(2);
        assertFalse(dots.getChildAt(2).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());

        PictureBrowseView browser =
                (PictureBrowseView) detail.findViewById(R.id.activity_authentication_detail_picture_browse);
        // Tapping a photo opens the in-page browser; the first back press closes only that browser
        // and leaves the activity running.
        pictures.getChildAt(0).performClick();
        assertTrue(browser.isShown());
        detail.onBackPressed();
        assertFalse(browser.isShown());
        assertFalse(detail.isFinishing());

        List<CommentItemView> comments = comments(detail);
        // The three seed comments in display order; the middle one is a reply, which is why its
        // content begins with the reply prefix.
        assertEquals(3, comments.size());
        assertEquals("同款，很好看。", content(comments.get(0)));
        assertEquals("回复鉴定师老王: 谢谢王老师！", content(comments.get(1)));
        assertEquals("走线和五金都对，正品放心。", content(comments.get(2)));
        assertEquals("鉴定师老王",
                ((TextView) comments.get(2).findViewById(R.id.view_comment_item_text_name)).getText().toString());
    }

    /** Opens the detail page of an appraisal that the app knows by its id only, as a message hands it on. */
    private AuthenticationDetailActivity openById(String id) {
        openHome();
        // Only the id is set, so the name, description, photos and comments seen below must come
        // from the server.
        Define.ValidateInfo known = new Define.ValidateInfo();
        known.id = id;
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("validate", known);
        StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_AUTHENTICATE_DETAIL, data);
        AuthenticationDetailActivity detail = openNext(AuthenticationDetailActivity.class).get();
        // Lets the work queued by the jump run before the caller reads the page.
        settle();
        return detail;
    }

    @Test
    public void appraisalKnownByIdOnlyIsFetchedAndOneWithoutPhotosShows() {
        logIn("1");
        // Emptying the photo list on the server before the page loads makes the fetch return an
        // appraisal with no photos.
        synchronized (state) {
            state.validate("6").photourls.clear();
        }
        final AuthenticationDetailActivity detail = openById("6");
        // Waiting for its single comment also means the fetch has come back.
        waitFor(() -> comments(detail).size() == 1);

        assertEquals("阿杰", text(detail, R.id.activity_authentication_detail_text_name));
        assertEquals("古驰酒神包，五金有点发黑。", text(detail, R.id.activity_authentication_detail_text_description));
        // Appraisal 6 has no verdict yet, so the verdict layout is GONE.
        assertEquals(View.GONE,
                detail.findViewById(R.id.activity_authentication_detail_layout_authenticate).getVisibility());
        // With no photos the pager still gets an adapter, just with zero pages.
        assertEquals(0, ((ViewPager) detail.findViewById(R.id.activity_authentication_detail_view_pictures))
                .getAdapter().getCount());
        detail.findViewById(R.id.activity_authentication_detail_titleview)
                .findViewById(R.id.view_title_hasback_img_right).performClick();
        String weibo = sharedTo(SinaWeibo.NAME);
        // The share link is built from host_url and the id alone, e.g. id 6 gives host_url +
        // "/share/validate/6", so an appraisal without photos still shares.
        assertTrue(weibo, weibo.contains("url: " + app.getString(R.string.host_url) + "/share/validate/6"));
    }

    @Test
    public void commentGoesOnTopAndTappedCommentIsRepliedTo() {
        logIn("2");
        AuthenticationDetailActivity detail = openNewestAppraisal();
        EditText field = (EditText) detail.findViewById(R.id.activity_authentication_detail_edit_comment);
        View send = detail.findViewById(R.id.activity_authentication_detail_text_send);

        // The quotes check that the text survives the trip to the server and back unchanged.
        field.setText("包很\"好看\"");
        send.performClick();
        // The field is emptied as soon as send is tapped, before the server answers.
        assertEquals("", field.getText().toString());
        waitFor(() -> comments(detail).size() == 4);
        // The new comment goes on top, at index 0, pushing the seed comments down by one.
        assertEquals("包很\"好看\"", content(comments(detail).get(0)));
        synchronized (state) {
            // The last entry in state.comments is the one just posted.
            State.Comment sent = state.comments.get(state.comments.size() - 1);
            assertEquals("包很\"好看\"", sent.text);
            // Type "0" marks a plain comment, sent by user 2 to the appraisal's author, user 1, on
            // appraisal 1.
            assertEquals("0", sent.type);
            assertEquals("2", sent.userid);
            assertEquals("1", sent.commenteduserid);
            assertEquals("1", sent.validateid);
        }

        // After the new comment, index 3 is the appraiser's comment, which was index 2 before;
        // tapping it puts the field into reply mode.
        comments(detail).get(3).findViewById(R.id.view_comment_item_layout_main).performClick();
        // Reply mode shows itself only in the hint: R.string.comment_replay, a space, then the
        // name of the comment's author.
        assertEquals(app.getString(R.string.comment_replay) + " 鉴定师老王", field.getHint().toString());
        field.setText("请问哪里看出来的");
        send.performClick();
        waitFor(() -> comments(detail).size() == 5);
        // The reply also goes on top, and the page adds the reply prefix and name to the typed
        // text.
        assertEquals("回复鉴定师老王: 请问哪里看出来的", content(comments(detail).get(0)));
        synchronized (state) {
            State.Comment reply = state.comments.get(state.comments.size() - 1);
            // Type "1" marks a reply, and commenteduserid is now the tapped comment's author, user
            // 3, not the appraisal's author.
            assertEquals("1", reply.type);
            assertEquals("3", reply.commenteduserid);
        }
    }

    @Test
    public void firstCommentOnAnAppraisalShows() {
        logIn("2");
        // Appraisal 3 starts with no comments, so this covers the empty list getting its first
        // row.
        final AuthenticationDetailActivity detail = openById("3");
        assertEquals("爱马仕丝巾，盒子上的字体对吗？", text(detail, R.id.activity_authentication_detail_text_description));
        assertTrue(comments(detail).isEmpty());
        ((EditText) detail.findViewById(R.id.activity_authentication_detail_edit_comment)).setText("字体是对的");
        detail.findViewById(R.id.activity_authentication_detail_text_send).performClick();
        waitFor(() -> comments(detail).size() == 1);
        // The new row is not only added but visible, so an empty comment area shows once it has a
        // row.
        assertTrue(comments(detail).get(0).isShown());
    }

    @Test
    public void sharePlatformsGetTextPhotoAndLink() {
        logIn("2");
        AuthenticationDetailActivity detail = openNewestAppraisal();
        String photo;
        synchronized (state) {
            // The first photo's name is read under the state lock and turned into the URL the
            // share should carry.
            photo = state.validate("1").photourls.get(0);
        }
        // Shared images are host_url + "/files/" + photo name; the link is host_url +
        // "/share/validate/" + appraisal id.
        String firstPhoto = app.getString(R.string.host_url) + "/files/" + photo;
        String link = app.getString(R.string.host_url) + "/share/validate/1";

        View share = detail.findViewById(R.id.activity_authentication_detail_titleview)
                .findViewById(R.id.view_title_hasback_img_right);
        // Each tap opens a new share page, and each sharedTo call takes one of them, so the same
        // button is tapped once per platform.
        share.performClick();
        String wechat = sharedTo(Wechat.NAME);
        assertTrue(wechat, wechat.contains("text: 朋友送的香奈儿 CF，麻烦帮忙看看真假。"));
        assertTrue(wechat, wechat.contains("imageUrl: " + firstPhoto));
        assertTrue(wechat, wechat.contains("url: " + link));

        share.performClick();
        String weibo = sharedTo(SinaWeibo.NAME);
        // For Weibo only the image and the link are checked, not the text.
        assertTrue(weibo, weibo.contains("imageUrl: " + firstPhoto));
        assertTrue(weibo, weibo.contains("url: " + link));
    }

    /** Picks the platform on the share page that opened, and returns what the page then shows it would share. */
    private String sharedTo(String platform) {
        // The share page is the page started by the tap before this call.
        Activity sheet = nextPage();
        assertTrue(sheet instanceof OnekeyShareActivity);
        ViewGroup content = (ViewGroup) sheet.findViewById(android.R.id.content);
        // Before a platform is picked, the content's first child is the list of platform names.
        ListView platforms = (ListView) content.getChildAt(0);
        for (int i = 0; i < platforms.getAdapter().getCount(); i++) {
            // Items are compared with equals against the platform's NAME, so a name that is not
            // listed clicks nothing and the startsWith check below fails.
            if (platform.equals(platforms.getAdapter().getItem(i))) {
                platforms.performItemClick(null, i, i);
            }
        }
        // The content is read again after the click, because picking a platform changes what the
        // page shows.
        List<String> shown = texts(content);
        // The first text starts with the platform's name, which shows that the right platform was
        // picked; the whole text is returned for contains checks.
        assertTrue(shown.get(0), shown.get(0).startsWith(platform));
        return shown.get(0);
    }
}
