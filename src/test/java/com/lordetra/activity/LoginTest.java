/*
 * Walks the login flows against the shared BackendServer: the login chooser opened from Mine,
 * Weibo login, phone login, registration with an issued auth code, and password reset. The Weibo
 * user is given through system properties. Success is checked in three places by assertLoggedIn:
 * the app's UserParser, the server's token table looked up with the access token the app stored,
 * and the logged-in account row in NormalDatabase. assertLoggedOut checks the empty counterparts.
 * Server State is read under its lock through small helpers, and the @After method clears the
 * Weibo properties so one test's user does not carry into the next.
 */
package com.lordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordetra.AccountTestCase;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.MD5;
import com.lordetra.baseFunction.SharePreferanceHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.ProgressHUD;
import com.lordetra.business.entity.UserParser;
import com.lordetra.database.NormalDatabase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.BackendServer;
import backend.State;

/** J22-J27: the login chooser, Weibo and phone login, registration, its protocol and password reset. */
public class LoginTest extends AccountTestCase {

    /** Seed user 1 and the password whose MD5 the seed holds. */
    private static final String PHONE = "13800000001";
    /**
     * Six characters long; the short-password case uses five characters against it.
     */
    private static final String PASSWORD = "123456";

    @After
    public void clearWeiboUser() {
        // All four are cleared because a later test may set only the id and would otherwise pick
        // up an earlier name, gender or location.
        System.clearProperty("weibo.user.id");
        System.clearProperty("weibo.user.name");
        System.clearProperty("weibo.user.gender");
        System.clearProperty("weibo.user.location");
    }

    /** The user's id on the server when the token that the app holds is one the server issued to it. */
    private static String tokenOwner() {
        State state = state();
        synchronized (state) {
            // Looks up the user id under the token the app stored, so a token the server never
            // issued gives no match and the comparison in assertLoggedIn fails.
            return state.tokens.get(SharePreferanceHelper.getInstance().getAccessToken());
        }
    }

    private static State.User serverUser(String username) {
        State state = state();
        synchronized (state) {
            return state.userByName(username);
        }
    }

    private void assertLoggedIn(String userId, String username) {
        // The three stores are checked together: the user id in the parser, the server's owner of
        // the token, and the saved account row's username.
        assertEquals(userId, UserParser.getInstance().getUserId());
        assertEquals(userId, tokenOwner());
        Define.AccountInfo row = NormalDatabase.getInstance(app).getLoginedAccountInfo();
        assertNotNull(row);
        assertEquals(username, row.username);
    }

    private void assertLoggedOut() {
        // Logged out means empty strings, not null, for the user id and the token, and no saved
        // account row.
        assertEquals("", UserParser.getInstance().getUserId());
        assertEquals("", SharePreferanceHelper.getInstance().getAccessToken());
        assertNull(NormalDatabase.getInstance(app).getLoginedAccountInfo());
    }

    @Test
    public void loginPageOpensFromMineAndCloseReturns() {
        MainPageActivity home = openHome();
        LoginMainActivity login = openLogin(home);
        // While login is open, the home tab is still the checked one.
        assertEquals(R.id.activity_main_rb_home,
                ((RadioGroup) home.findViewById(R.id.activity_main_rg_tab)).getCheckedRadioButtonId());

        login.findViewById(R.id.activity_login_main_img_close).performClick();
        assertTrue(login.isFinishing());
        assertFalse(home.isFinishing());
        assertTrue(currentPage() == home);
        // After closing without logging in, returning to home leaves the home tab checked, unlike
        // a successful login.
        returnTo(home);
        assertEquals(R.id.activity_main_rb_home,
                ((RadioGroup) home.findViewById(R.id.activity_main_rg_tab)).getCheckedRadioButtonId());
    }

    @Test
    public void weiboLoginCreatesThatUserAndClosesLogin() {
        // These properties stand for the Weibo account the login receives.
        System.setProperty("weibo.user.id", "2718281828");
        System.setProperty("weibo.user.name", "微博新人");
        System.setProperty("weibo.user.gender", "f");
        System.setProperty("weibo.user.location", "成都");
        MainPageActivity home = openHome();
        LoginMainActivity login = openLogin(home);

        login.findViewById(R.id.activity_login_main_img_weibologin).performClick();
        waitFor(() -> login.isFinishing());
        // The server names a Weibo account as the Weibo id plus "_weibo", and stores the token
        // "weibo-token-" plus that id.
        State.User user = serverUser("2718281828_weibo");
        assertNotNull(user);
        assertEquals("微博新人", user.nickname);
        assertEquals("成都", user.location);
        assertEquals("weibo-token-2718281828", user.weibotoken);
        assertLoggedIn(user.id, "2718281828_weibo");
        // the Mine tab that asked for the login opens and shows her as a woman
        returnTo(home);
        // Returning to home opens the Mine tab that asked for the login, and its nickname fills in
        // later, hence the wait.
        waitFor(() -> "微博新人".equals(text(home, R.id.fragment_mine_text_nickname)));
        // Gender "f" selects the female icon.
        assertEquals(R.drawable.mine_img_female, sexIcon(home));
    }

    @Test
    public void weiboLoginOfAKnownUserLogsIntoThatAccount() {
        // This Weibo id already belongs to seed user 4, so only the id is set.
        System.setProperty("weibo.user.id", "3141592653");
        LoginMainActivity login = openLogin(openHome());
        int users = state().users.size();

        login.findViewById(R.id.activity_login_main_img_weibologin).performClick();
        waitFor(() -> login.isFinishing());
        // An unchanged user count shows no second account was made for a known Weibo id.
        assertEquals(users, state().users.size());
        assertLoggedIn("4", "3141592653_weibo");
    }

    @Test
    public void phoneLoginSavesTheUserAndClosesTheLoginPages() {
        MainPageActivity home = openHome();
        LoginMainActivity login = openLogin(home);
        login.findViewById(R.id.activity_login_main_img_phonelogin).performClick();
        PhoneLoginActivity phone = (PhoneLoginActivity) nextPage();

        type(phone, R.id.activity_phone_login_edit_number, PHONE);
        // The clear button appears once the number field has text.
        assertTrue(phone.findViewById(R.id.activity_phone_login_img_clearnumber).isShown());
        type(phone, R.id.activity_phone_login_edit_password, PASSWORD);
        // a second tap while the first is on its way
        phone.findViewById(R.id.activity_phone_login_text_login).performClick();
        phone.findViewById(R.id.activity_phone_login_text_login).performClick();
        // The latest dialog is the progress HUD showing the logging-in message.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressHUD);
        assertTrue(progress.isShowing());
        assertEquals("正在登录", ((TextView) progress.findViewById(R.id.message)).getText().toString());

        waitFor(() -> phone.isFinishing());
        // After the page finishes, no dialog shown during the login, from either tap, is still
        // open.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
        // A successful phone login also finishes the login chooser under it, leaving home running.
        assertTrue(login.isFinishing());
        assertFalse(home.isFinishing());
        assertLoggedIn("1", PHONE);
        assertEquals("小雅", UserParser.getInstance().getAccountInfo().nickname);
    }

    @Test
    public void phoneLoginRefusesAShortNumberAShortPasswordAndAWrongOne() {
        PhoneLoginActivity phone = openPhoneLogin(openHome());

        // "13" fails the number check in the app: only a toast, and no progress dialog means no
        // request was sent.
        type(phone, R.id.activity_phone_login_edit_number, "13");
        type(phone, R.id.activity_phone_login_edit_password, PASSWORD);
        phone.findViewById(R.id.activity_phone_login_text_login).performClick();
        assertEquals(app.getString(R.string.prompt_invalid_username), latestToast());
        assertNull(ShadowDialog.getLatestDialog());

        phone.findViewById(R.id.activity_phone_login_img_clearnumber).performClick();
        // The clear button empties the number and then hides itself.
        assertEquals("", text(phone, R.id.activity_phone_login_edit_number));
        assertFalse(phone.findViewById(R.id.activity_phone_login_img_clearnumber).isShown());
        type(phone, R.id.activity_phone_login_edit_number, PHONE);
        // Five characters is refused locally, while the six-character wrong password below is
        // sent.
        type(phone, R.id.activity_phone_login_edit_password, "12345");
        phone.findViewById(R.id.activity_phone_login_text_login).performClick();
        assertEquals(app.getString(R.string.prompt_invalid_password), latestToast());
        assertNull(ShadowDialog.getLatestDialog());

        type(phone, R.id.activity_phone_login_edit_password, "654321");
        phone.findViewById(R.id.activity_phone_login_text_login).performClick();
        // The wrong password reaches the server, so the failure toast comes later; the HUD is
        // dismissed and the page stays open.
        waitFor(() -> app.getString(R.string.prompt_login_failed).equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(phone.isFinishing());
        assertLoggedOut();
    }

    /** Opens the register page from the login chooser, types the number and asks for a code. */
    private RegisterActivity registerAndGetCode(String number) {
        LoginMainActivity login = openLogin(openHome());
        login.findViewById(R.id.activity_login_main_text_regist).performClick();
        RegisterActivity register = (RegisterActivity) nextPage();
        type(register, R.id.activity_regist_edit_number, number);
        register.findViewById(R.id.activity_regist_btn_get_authencode).performClick();
        // Returns only once the server has issued a code for this number.
        waitFor(() -> BackendServer.get().lastAuthCode(number) != null);
        return register;
    }

    @Test
    public void registerWithTheIssuedCodeCreatesTheAccountAndLogsIn() {
        RegisterActivity register = registerAndGetCode("13900000009");
        String regetCode = app.getString(R.string.login_regist_regetcode);
        // The resend button counts down from 100, and one tick later shows 99.
        assertEquals("100" + regetCode, text(register, R.id.activity_regist_btn_get_authencode));
        waitFor(() -> ("99" + regetCode).equals(text(register, R.id.activity_regist_btn_get_authencode)));

        // The code is taken straight from the server, so the right code is always typed.
        type(register, R.id.activity_regist_edit_authencode, BackendServer.get().lastAuthCode("13900000009"));
        type(register, R.id.activity_regist_edit_password, "secret9");
        // The quotes check that the nickname reaches the server unchanged.
        type(register, R.id.activity_regist_edit_nickname, "\"新\"买家");
        // with the agreement unticked nothing is sent
        View agreement = register.findViewById(R.id.activity_regist_layout_protocol_flag);
        agreement.performClick();
        register.findViewById(R.id.activity_regist_text_complete_regist).performClick();
        settle();
        assertEquals("请先阅读并同意用户协议", latestToast());
        assertNull(serverUser("13900000009"));
        agreement.performClick();
        register.findViewById(R.id.activity_regist_text_complete_regist).performClick();
        waitFor(() -> register.isFinishing());
        // A finished registration leaves the main page on top.
        assertTrue(currentPage() instanceof MainPageActivity);
        State.User user = serverUser("13900000009");
        assertNotNull(user);
        assertEquals("\"新\"买家", user.nickname);
        // The server stores the MD5 of the chosen password.
        assertEquals(MD5.GetMD5Code("secret9"), user.password);
        assertLoggedIn(user.id, "13900000009");
    }

    @Test
    public void registerWithAWrongCodeSavesNothing() {
        RegisterActivity register = registerAndGetCode("13900000008");
        String code = BackendServer.get().lastAuthCode("13900000008");
        // Picks whichever of two codes differs from the issued one, so the typed code is always
        // wrong.
        type(register, R.id.activity_regist_edit_authencode, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.activity_regist_edit_password, "secret8");
        type(register, R.id.activity_regist_edit_nickname, "错码");
        // The parser is in state 2 before the request, so a change to 1 can only come from this
        // request's answer.
        assertEquals(2, UserParser.getInstance().getState());
        register.findViewById(R.id.activity_regist_text_complete_regist).performClick();
        // the page shows nothing: the parser's state tells that the server's refusal came back
        waitFor(() -> UserParser.getInstance().getState() == 1);
        // A wrong attempt leaves the issued code unchanged.
        assertEquals(code, BackendServer.get().lastAuthCode("13900000008"));
        assertNull(serverUser("13900000008"));
        assertFalse(register.isFinishing());
        assertLoggedOut();
    }

    /** Opens the reset page from the phone login's "forget" link, types the number and asks for a code. */
    private ResetPasswordActivity resetAndGetCode(PhoneLoginActivity phone) {
        phone.findViewById(R.id.activity_phone_login_text_forget).performClick();
        ResetPasswordActivity reset = (ResetPasswordActivity) nextPage();
        type(reset, R.id.activity_reset_password_edit_number, PHONE);
        reset.findViewById(R.id.activity_reset_password_btn_get_authencode).performClick();
        waitFor(() -> BackendServer.get().lastAuthCode(PHONE) != null);
        // The resend countdown starts at 100 here too.
        assertEquals("100" + app.getString(R.string.login_regist_regetcode),
                text(reset, R.id.activity_reset_password_btn_get_authencode));
        return reset;
    }

    @Test
    public void resetPasswordWithTheIssuedCodeLogsInAndTheNewPasswordWorks() {
        MainPageActivity home = openHome();
        PhoneLoginActivity phone = openPhoneLogin(home);
        ResetPasswordActivity reset = resetAndGetCode(phone);

        // The issued code is typed, so the reset is accepted.
        type(reset, R.id.activity_reset_password_edit_authencode, BackendServer.get().lastAuthCode(PHONE));
        type(reset, R.id.activity_reset_password_edit_password, "newpass1");
        reset.findViewById(R.id.activity_reset_password_btn_resetandlogin).performClick();
        waitFor(() -> reset.isFinishing());
        // A successful reset also finishes the phone login page under it.
        assertTrue(phone.isFinishing());
        assertFalse(home.isFinishing());
        // The new password is stored as its MD5.
        assertEquals(MD5.GetMD5Code("newpass1"), serverUser(PHONE).password);
        assertLoggedIn("1", PHONE);

        // back on the home page and logged off, the new password logs in
        returnTo(home);
        home.findViewById(R.id.activity_main_rb_home).performClick();
        // Clearing the parser logs the app out locally, so the next phone login has to use the new
        // password.
        UserParser.getInstance().clear();
        PhoneLoginActivity again = openPhoneLogin(home);
        type(again, R.id.activity_phone_login_edit_number, PHONE);
        type(again, R.id.activity_phone_login_edit_password, "newpass1");
        again.findViewById(R.id.activity_phone_login_text_login).performClick();
        waitFor(() -> again.isFinishing());
        assertEquals("1", UserParser.getInstance().getUserId());
    }

    @Test
    public void resetPasswordWithAWrongCodeChangesNothing() {
        ResetPasswordActivity reset = resetAndGetCode(openPhoneLogin(openHome()));
        String code = BackendServer.get().lastAuthCode(PHONE);
        // The same trick as in registration makes the typed code wrong.
        type(reset, R.id.activity_reset_password_edit_authencode, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.activity_reset_password_edit_password, "newpass2");
        assertEquals(2, UserParser.getInstance().getState());
        reset.findViewById(R.id.activity_reset_password_btn_resetandlogin).performClick();
        waitFor(() -> UserParser.getInstance().getState() == 1);
        // The stored password is still the MD5 of the seed password.
        assertEquals(MD5.GetMD5Code(PASSWORD), serverUser(PHONE).password);
        assertFalse(reset.isFinishing());
        assertLoggedOut();
    }

    @Test
    public void protocolLinkOpensTheAgreementPage() {
        LoginMainActivity login = openLogin(openHome());
        login.findViewById(R.id.activity_login_main_text_regist).performClick();
        RegisterActivity register = (RegisterActivity) nextPage();

        register.findViewById(R.id.activity_regist_text_protocal).performClick();
        Activity web = nextPage();
        assertTrue(web instanceof WebActivity);
        // The page helper holds the agreement URL handed to the web page.
        Map<String, Object> info = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_WEB);
        assertEquals(app.getString(R.string.url_regist_agreement), info.get("url"));
        // The web view actually loaded that URL, not just received it.
        assertEquals(app.getString(R.string.url_regist_agreement),
                shadowOf((android.webkit.WebView) web.findViewById(R.id.activity_web_webview)).getLastLoadedUrl());
        // The web page's window shows the protocol page title.
        assertTrue(texts(web.getWindow().getDecorView()).contains(app.getString(R.string.protocal_page_title)));
    }
}
