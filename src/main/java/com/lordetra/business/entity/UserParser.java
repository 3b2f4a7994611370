/*
 * Parses the server response held in parseData according to the mode set with setParseMode, caches
 * the result in fields of the single shared instance, and reports each outcome through
 * sendMessage. A caller sets the mode before run(), plus the refresh flag for paged lists, and
 * run() then dispatches to one parse method. Sign-in style modes replace the whole cached
 * UserSignUp, store its user through NormalDatabase.addAccount and save the access token. Profile
 * modes replace only the cached user, so they need sign-up data to be present already. The action
 * and purchase lists either append pages or restart on refresh, and they share the cursor fields.
 */
package com.lordetra.business.entity;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.baseFunction.SharePreferanceHelper;
import com.lordetra.business.BaseParser;
import com.lordetra.database.NormalDatabase;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Singleton parser that turns the raw response in parseData into cached state, chosen by
 * mParseMode, and reports the outcome with sendMessage(Define.STATE_SUCCESS) on success and
 * sendMessage(Define.STATE_ERROR) on failure.
 */
public class UserParser extends BaseParser {

    private final String TAG = "UserParser";

    /**
     * The flag stays set between calls. When true, the next list parse clears its list before
     * adding the page; otherwise pages accumulate. For example, two pages of 10 give 20 items, and
     * a refresh afterwards gives 10.
     */
    private boolean			mIsRefresh;				// 是否刷新
    private boolean         mIsUserNameRepeat;

    // 请求数据的页码
    private int             mPreCursor;
    /**
     * Both list parsers share these cursors. The purchase parse updates only mNextCursor, so
     * mPreCursor keeps whatever the last action list parse stored.
     */
    private int             mNextCursor;

    // 一些单一指示信息
    private String          mChannelId;

    // 我的购买列表
    private ArrayList<Define.INFO_BILL>    mMyPurchaseList;

    // 动态列表
    private ArrayList<Define.INFO_ACTION> mActionList;

    // 七牛返回信息
    private String          mQiniuToken;

    /**
     * @description 解析类型
     */
    private Define.UserParseMode mParseMode;

    private UserParser() {

    }

    private static UserParser mInstance = null;

    /**
     * Creates the instance on the first call, and every later call returns that same object, so
     * cached lists and account data persist across requests.
     */
    public static UserParser getInstance() {
        if (mInstance == null) {
            mInstance = new UserParser();
        }
        return mInstance;
    }

    public void setParseMode(Define.UserParseMode mode) {
        mParseMode = mode;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    public boolean getIsUserNameRepeat() {
        return this.mIsUserNameRepeat;
    }

    public String getChannelId() {
        return this.mChannelId;
    }

    public int getNextCursor() {
        return this.mNextCursor;
    }

    public int getPreCursor() {
        return this.mPreCursor;
    }

    public void setRefreshFlag(boolean refresh) {
        mIsRefresh = refresh;
    }

    public ArrayList<Define.INFO_ACTION> getActionList() {
        return mActionList;
    }

    public ArrayList<Define.INFO_BILL> getMyPurchaseList() {
        return mMyPurchaseList;
    }

    public String getQiniuToken() {
        return mQiniuToken;
    }

    /**
     * Replaces the cached user and token directly, creating the UserSignUp holder first if nothing
     * has been parsed yet; nothing is written to the database or preferences here.
     */
    public void setUserInfo(Define.AccountInfo account, String accesstoken) {
        if (mUserSignUpData == null) {
            mUserSignUpData = new Define.UserSignUp();
        }
        mUserSignUpData.accesstoken = accesstoken;
        mUserSignUpData.user = new Define.AccountInfo();
        mUserSignUpData.user = account;
    }

    /**
     * @description 注册返回的基本信息
     */
    private Define.UserSignUp mUserSignUpData;

    public Define.UserSignUp getUserSignup() {
        return mUserSignUpData;
    }

    /**
     * Returns null both when no sign-up data is cached and when that data has no user.
     */
    public Define.AccountInfo getAccountInfo() {
        Define.AccountInfo account = null;
        if (mUserSignUpData != null) {
            account = mUserSignUpData.user;
        }
        return account;
    }

    /**
     * Afterwards getAccountInfo returns null, getUserId returns an empty string, and the profile
     * parsers report an error until sign-up data is set again.
     */
    public void clear() {
        if (mUserSignUpData != null) {
            mUserSignUpData = null;
        }
    }

    @Override
    public String getUserId() {
        // Falls back to an empty string when no user is cached; a cached user whose id is null
        // yields null.
        String userId = "";
        if (mUserSignUpData != null && mUserSignUpData.user != null) {
            userId = mUserSignUpData.user.id;
        }
        return userId;
    }

    @Override
    public void run() {
        // Modes without a case here send no message at all, so a caller waiting for a result hears
        // nothing.
        switch (mParseMode) {
            case ENUM_SIGNUP:
            // Sign-up, password reset, sign-in and third-party login responses are all parsed by
            // signUp as the same UserSignUp shape.
            case ENUM_RESETPASSWORD:
            case ENUM_SIGNIN:
            case ENUM_LOGINTHIRDPART:
                signUp();
                break;
            case ENUM_GETAUTHCODE:
                getAuthCode();
                break;
            case ENUM_CHECK_USERNAME:
                parseCheckUserName();
                break;
            case ENUM_EDIT_USER:
                parseEditUser();
                break;
            case ENUM_USER_SHOW:
                parseUpdateUserInfo();
                break;
            case ENUM_MY_PURCHASE_LIST:
                parseMyPurchaseList();
                break;
            case ENUM_ACTION_LIST:
                parseActionList();
                break;
            case ENUM_QINIU_TOKEN:
                parseQiniuToken();
                break;
            case ENUM_TAKE_MONEY_TO_ZHIFUBAO:
            case ENMU_TAKE_MONEY_TO_CARD:
                parseWithdrawResult();
                break;
            default:
                break;
        }
    }

    private void parseCheckUserName() {
        try {
            JSONObject root = new JSONObject(parseData);
            // optBoolean gives false when "result" is missing or not convertible, so such a
            // response reads as the name not being taken.
            mIsUserNameRepeat = root.optBoolean("result");
            sendMessage(Define.STATE_SUCCESS);
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "parseCheckUserName: " + e.toString());
            sendMessage(Define.STATE_ERROR);
        }

    }

    private void parseEditUser() {
        try {
            Gson gson = new Gson();
            // Throws NullPointerException when no sign-up data is cached, which the catch reports
            // as an error. Otherwise the stored account row is replaced by the new user.
            mUserSignUpData.user = gson.fromJson(parseData, Define.AccountInfo.class);
            NormalDatabase.getInstance(GeneralHelper.getApplicationContext()).addAccount(mUserSignUpData.user);
            sendMessage(Define.STATE_SUCCESS);
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "parseEditUser: " + e.toString());
            sendMessage(Define.STATE_ERROR);
        }
    }

    private void parseWithdrawResult(){
        try{
            JSONObject json = new JSONObject(parseData);
            // A well-formed response with result false or missing sends the same error state as
            // unparseable JSON, so callers cannot tell the two apart.
            boolean bRes = json.optBoolean("result");
            if (bRes) {
                sendMessage(Define.STATE_SUCCESS);
            } else {
                sendMessage(Define.STATE_ERROR);
            }
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "parseWithdrawResult: " + e.toString());
            sendMessage(Define.STATE_ERROR);
        }
    }

    private void parseUpdateUserInfo() {
        try {
            Gson gson = new Gson();
            mUserSignUpData.user = gson.fromJson(parseData, Define.AccountInfo.class);
            NormalDatabase.getInstance(GeneralHelper.getApplicationContext()).addAccount(mUserSignUpData.user);
            sendMessage(Define.STATE_SUCCESS);
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "parseUpdateUserInfo: " + e.toString());
            sendMessage(Define.STATE_ERROR);
        }
    }

    private void parseQiniuToken() {
        try {
            JSONObject json = new JSONObject(parseData);
            // optString yields an empty string when "uptoken" is missing, and success is still
            // reported.
            mQiniuToken = json.optString("uptoken");
            sendMessage(Define.STATE_SUCCESS);
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "parseQiniuToken: " + e.toString());
            sendMessage(Define.STATE_ERROR);
        }
    }

    private void parseActionList() {
        try {
            Gson gson = new Gson();
            Define.INFO_ACTION_LIST actionList = gson.fromJson(parseData, Define.INFO_ACTION_LIST.class);
            // The list is created once and then reused, so the object returned by getActionList is
            // the same one that later pages extend or clear.
            if (mActionList == null) {
                mActionList = new ArrayList<>();
            }
            if (mIsRefresh) {
                mActionList.clear();
            }
            // If the response has no actions array, addAll throws. On a refresh the list has
            // already been cleared, so it stays empty and the error is sent.
            mActionList.addAll(actionList.actions);
            mPreCursor = actionList.previous_cursor;
            mNextCursor = actionList.next_cursor;
            sendMessage(Define.STATE_SUCCESS);
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "parseActionList: " + e.toString());
            sendMessage(Define.STATE_ERROR);
        }
    }

    private void parseMyPurchaseList() {
        try {
            Gson gson = new Gson();
            Define.INFO_BILL_LIST billList = gson.fromJson(parseData, Define.INFO_BILL_LIST.class);
            if (mMyPurchaseList == null) {
                mMyPurchaseList = new ArrayList<>();
            }
            if (mIsRefresh) {
                mMyPurchaseList.clear();
            }
            // next_cursor arrives here as a string, unlike the action list; a non-numeric or
            // missing value throws and the whole page is reported as failed before the bills are
            // added, so a retry does not add them twice.
            mNextCursor = Integer.parseInt(billList.next_cursor);
            mMyPurchaseList.addAll(billList.bills);
            sendMessage(Define.STATE_SUCCESS);
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "parseMyPurchaseList: " + e.toString());
            sendMessage(Define.STATE_ERROR);
        }
    }

    private void getAuthCode() {
    }

    /**
     * Sends success or error for the parse first, then always tries to create the chat account
     * named "luxus_" plus the user id. Any failure there is swallowed, including the
     * NullPointerException from a failed parse that left no cached user.
     */
    private void signUp() {
        try {
            LogHelper.debugLog("tag", "start");
            Gson gson = new Gson();
            // The whole cached UserSignUp is replaced, so any user or token set earlier through
            // setUserInfo is discarded.
            mUserSignUpData = gson.fromJson(parseData, Define.UserSignUp.class);
            NormalDatabase.getInstance(GeneralHelper.getApplicationContext()).addAccount(mUserSignUpData.user);
            // addAccount signals failure only through its ignored return value, so the token is
            // still saved and success still reported when the database write fails.
            SharePreferanceHelper.getInstance().saveAccessToken(mUserSignUpData.accesstoken);
            LogHelper.debugLog("tag", "success");
            sendMessage(Define.STATE_SUCCESS);
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "signUp: " + e.toString());
            sendMessage(Define.STATE_ERROR);
        }
        // 注册环信账号，不管成功还是失败都不影响
        try {
            String luxusId = "luxus_" + mUserSignUpData.user.id;
            String psd = "<CHAT_ACCOUNT_PASSWORD>";
            EMChatManager.getInstance().createAccountOnServer(luxusId, psd);
        } catch (Exception e) {
        }
    }
}
