/*
 * Checks the My appraisals list of user 1 against the backend state. Five older appraisals are
 * added to the seed, giving a first page of ten rows. A pull then brings the eleventh row and
 * leaves only pull-down, and tapping a row opens its detail with the edit control shown. The test
 * then returns to the Appraise tab, which was opened first, to show that its paging is counted
 * apart from this list.
 */
package com.lordetra.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.activity.AppraiseTestCase;
import com.lordetra.activity.AuthenticationDetailActivity;
import com.lordetra.activity.MainPageActivity;
import com.lordetra.application.R;

import org.junit.Test;

import backend.State;

/** J56: My appraisals lists the user's own appraisals, pages, and opens one; the Appraise tab keeps its own paging. */
public class MyAuthenticationTest extends AppraiseTestCase {

    @Test
    public void listsOwnAppraisalsPagesAndOpensOne() {
        // The state is shared with the test backend, so it is changed under its lock and before
        // the app makes any request.
        synchronized (state) {
            // 小雅 has six appraisals in the seed; five older ones make a second page
            for (int i = 0; i < 5; i++) {
                State.Validate older = new State.Validate();
                older.id = String.valueOf(20 + i);
                older.userid = "1";
                // Each date is one second older than the previous one, so the row for i equal to 4
                // is the oldest and is expected last, at index 10.
                older.date = 1700000000L - i;
                older.result = "";
                older.photourls.add("v01a.png");
                older.text = "旧鉴定 " + i;
                state.validates.add(older);
            }
        }
        logIn("1");
        MainPageActivity home = openHome();
        // The Appraise tab loads its ten rows before My appraisals is opened, so the check at the
        // end can show that the two lists page separately.
        openAppraiseTab(home);
        home.findViewById(R.id.activity_main_rb_mine).performClick();
        idle();
        home.findViewById(R.id.fragment_mine_layout_myauthentication).performClick();
        MyAuthenticationActivity mine = openNext(MyAuthenticationActivity.class).get();

        final PullToRefreshListView list =
                (PullToRefreshListView) mine.findViewById(R.id.activity_my_authentication_listview);
        waitFor(() -> rows(list).size() == 10);
        assertEquals("朋友送的香奈儿 CF，麻烦帮忙看看真假。", text(rows(list).get(0), R.id.view_authentication_text_name));
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        assertTrue(pull(list, true));
        waitFor(() -> rows(list).size() == 11);
        assertEquals("旧鉴定 4", text(rows(list).get(10), R.id.view_authentication_text_name));
        // Eleven rows is less than two full pages of ten, so the list stops offering pull-up and
        // keeps only pull-down.
        assertEquals(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH, list.getMode());

        rows(list).get(2).performClick();
        AuthenticationDetailActivity detail = openNext(AuthenticationDetailActivity.class).get();
        assertEquals("爱马仕丝巾，盒子上的字体对吗？",
                text(detail.getWindow().getDecorView(), R.id.activity_authentication_detail_text_description));
        assertTrue(detail.findViewById(R.id.activity_authentication_detail_text_edit).isShown());

        // the Appraise tab's next page follows its own ten rows, not My appraisals' eleven
        PullToRefreshListView appraise = openAppraiseTab(home);
        // The tab still shows its own first page of ten. A pull must add nine more for nineteen in
        // all, no matter how many rows My appraisals loaded.
        assertEquals(10, rows(appraise).size());
        assertTrue(pull(appraise, true));
        waitFor(() -> rows(appraise).size() > 10);
        assertEquals(19, rows(appraise).size());
    }
}
