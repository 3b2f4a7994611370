/*
 * Turns the JSON responses held in the inherited parseData into model objects for the validation
 * screens, using one shared parser for all of them. A caller picks the response type with setMode,
 * and run then routes to the matching parse method. That method decodes with Gson, stores the
 * result in a field, and reports STATE_SUCCESS or STATE_ERROR through sendMessage. The stored
 * fields outlive each run, so the caller reads them through the getters after the message arrives.
 * Each result stays until the next run of the same mode replaces it, and the two validation lists
 * grow across runs by cursor paging.
 */
package com.lordetra.baseFunction;

import com.google.gson.Gson;
import com.lordetra.business.BaseParser;

import java.util.ArrayList;

public class ValidateParser extends BaseParser {
    private final String TAG = "ValidateParser";
    /**
     * Written by the show, edit and start-authentication parses alike, so getAuthentication
     * returns whichever of those three ran last.
     */
    private Define.ValidateInfo mStartAuthenInfo;
    private ArrayList<Define.ValidateInfo> mValidateList;
    private Define.Type_Validate mValidateMode;
    private Define.INFO_COMMENT mSentComment;
    private ArrayList<Define.ValidateInfo> mMyAuthenticationList;
    /**
     * Both cursors start at 0 and are copied from each parsed page's next_cursor, so a caller can
     * pass them back to ask for the following page.
     */
    private int mNextCursor = 0;
    private int mMyAuthenticationNextCursor = 0;
    /**
     * Shared instance from getInstance, so every caller sets the mode on, and reads results from,
     * the same fields.
     */
    private static ValidateParser mInstance;
    private Define.INFO_COMMENT_LIST mCommentList;

    private ValidateParser() {

    }


    public static ValidateParser getInstance() {
        if (mInstance == null)
            mInstance = new ValidateParser();
        return mInstance;
    }

    public Define.ValidateInfo getAuthentication() {
        return mStartAuthenInfo;
    }

    /**
     * Must be set before the first run, because run switches on this value; it then stays in place
     * for later runs until changed.
     */
    public void setMode(Define.Type_Validate mode) {
        mValidateMode = mode;
    }

    public Define.INFO_COMMENT getSentComment() {
        return mSentComment;
    }

    public ArrayList<Define.ValidateInfo> getValidateList() {
        return mValidateList;
    }


    public ArrayList<Define.ValidateInfo> getMyAuthenticationList() {
        return mMyAuthenticationList;
    }


    public int getNextCursor() {
        return mNextCursor;
    }

    public int getMyAuthenticationNextCursor() {
        return mMyAuthenticationNextCursor;
    }

    public Define.INFO_COMMENT_LIST getCommentList() {
        return mCommentList;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Every branch ends with sendMessage(STATE_SUCCESS) on success or sendMessage(STATE_ERROR) on
     * any exception, so a receiver can tell the two outcomes apart by that code alone.
     */
    @Override
    public void run() {
        // Each listed mode maps to exactly one parse method; a mode not listed here sends no
        // message at all.
        switch (mValidateMode) {
            case ENUM_VALIDATE_LIST:
                parseValidateListData();
                break;
            case ENUM_COMMENT_LIST:
                parseCommentList();
                break;
            case ENUM_COMMENT_SNED:
                parseSendCommentResult();
                break;
            case ENUM_VALIDATE_MY_AUTHENTICATION:
                parseMyAuthentication();
                break;
            case ENUM_VALIDATE_CHECK:
                parseValidateCheck();
                break;
            case ENUM_VALIDATE_START_AUTHEN:
                parseStartAuthen();
                break;
            case ENUM_VALIDATE_EDIT_AUTHEN:
                parseEditAuthen();
                break;
            case ENUM_VALIDATE_SHOW:
                parseOneAuthenInfo();
                break;

        }

    }

    private void parseOneAuthenInfo() {
        try {
            Gson gson = new Gson();
            // The shown record goes into the same field as the start and edit results and replaces
            // either of them.
            mStartAuthenInfo = gson.fromJson(parseData, Define.ValidateInfo.class);
            sendMessage(Define.STATE_SUCCESS);
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "parseOneAuthenInfo: " + e.toString());
            sendMessage(Define.STATE_ERROR);
        }
    }

    private void parseEditAuthen() {
        try {
            Gson gson = new Gson();
            mStartAuthenInfo = gson.fromJson(parseData, Define.ValidateInfo.class);
            sendMessage(Define.STATE_SUCCESS);
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "parseEditAuthen: " + e.toString());
            sendMessage(Define.STATE_ERROR);
        }
    }

    private void parseStartAuthen() {
        try {
            Gson gson = new Gson();
            mStartAuthenInfo = gson.fromJson(parseData, Define.ValidateInfo.class);
            sendMessage(Define.STATE_SUCCESS);
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "parseStartAuthen: " + e.toString());
            sendMessage(Define.STATE_ERROR);
        }
    }

    private void parseValidateCheck() {
        try {
            // No body is parsed for a check, so reaching this point is itself the success the
            // caller waits for.
            sendMessage(Define.STATE_SUCCESS);

        } catch (Exception e) {
            LogHelper.debugLog(TAG, "parseValidateCheck:Exception: " + e.toString());
            sendMessage(Define.STATE_ERROR);
        }
    }

    private void parseMyAuthentication() {
        try {
            // The list is created on the first page and kept for later pages.
            if (mMyAuthenticationList == null)
                mMyAuthenticationList = new ArrayList<Define.ValidateInfo>();
            Gson gson = new Gson();
            Define.ValidateResultInfo info = gson.fromJson(parseData, Define.ValidateResultInfo.class);
            // If Gson yields null, the list and the cursor stay as they were, yet success is still
            // reported.
            if (info != null) {
                // This list keeps its own cursor, apart from parseValidateListData's.
                mMyAuthenticationNextCursor = info.next_cursor;
                // A previous_cursor of 0 marks a first page, so earlier items are dropped; any
                // other value appends the page. Example: a first page of 10 items leaves 10, and a
                // following page of 10 with a nonzero previous_cursor leaves 20.
                if (info.previous_cursor == 0) {
                    mMyAuthenticationList.clear();
                }
                // ArrayList.addAll throws on a null validates array. That exception lands in the
                // catch and sends STATE_ERROR after the cursor has already been updated.
                mMyAuthenticationList.addAll(info.validates);

            }

            sendMessage(Define.STATE_SUCCESS);
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "parseMyAuthentication:Exception: " + e.toString());
            sendMessage(Define.STATE_ERROR);
        }
    }

    private void parseSendCommentResult() {
        try {
            Gson gson = new Gson();
            // Keeps the server's copy of the comment just sent, which is read back with
            // getSentComment.
            mSentComment = gson.fromJson(parseData, Define.INFO_COMMENT.class);
            sendMessage(Define.STATE_SUCCESS);
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "" + e.toString());
            sendMessage(Define.STATE_ERROR);
        }

    }


    private void parseValidateListData() {
        try {
            if (mValidateList == null)
                mValidateList = new ArrayList<Define.ValidateInfo>();
            Gson gson = new Gson();
            Define.ValidateResultInfo info = gson.fromJson(parseData, Define.ValidateResultInfo.class);
            if (info != null) {
                // Follows the same paging rule as the my-authentication list but uses mNextCursor
                // and mValidateList, so paging one list never moves the other.
                mNextCursor = info.next_cursor;
                if (info.previous_cursor == 0) {
                    mValidateList.clear();
                }
                mValidateList.addAll(info.validates);

            }

            sendMessage(Define.STATE_SUCCESS);
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "ParseValidateListData:Exception: " + e.toString());
            sendMessage(Define.STATE_ERROR);
        }
    }


    private void parseCommentList() {
        try {
            if (mCommentList == null)
                mCommentList = new Define.INFO_COMMENT_LIST();
            Gson gson = new Gson();
            // The whole comment list is replaced on each run rather than appended to, unlike the
            // two validation lists.
            mCommentList = gson.fromJson(parseData, Define.INFO_COMMENT_LIST.class);
            sendMessage(Define.STATE_SUCCESS);
        } catch (Exception e) {
            sendMessage(Define.STATE_ERROR);
            LogHelper.debugLog(TAG, "parseCommentList:error: " + e.toString());
        }

    }
}
