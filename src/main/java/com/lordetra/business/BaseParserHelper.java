/*
 * Checks a downloaded response body for a server error before passing it on for parsing. parseData
 * reads the JSON "error" and "errorcode" fields and reports failures straight to the parser's
 * callback on the calling thread. Otherwise it loads the content and serverDataParseFlag into the
 * parser and submits the parser to the shared ThreadManager pool.
 */
package com.lordetra.business;

import android.content.Context;
import android.text.TextUtils;

import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.baseFunction.StaticFunction;

import org.json.JSONObject;

public class BaseParserHelper {
    public String logTitle = "BaseParserHelper";
    public Context curContext = null;
    public boolean serverDataParseFlag = true;
    public ThreadManager threadManager = ThreadManager
            .getHttpManager();

    public void setContext(Context cur) {
        curContext = cur;
    }

    public void parseData(BaseParser parser, final String content,
                          final int status) {
        // Starts from the transport status. A body that is not valid JSON throws into the catch
        // below and leaves this value unchanged.
        int errorcode = status;
        try {
            LogHelper.debugLog("tag", content);
            LogHelper.debugLog("tag", "error: " + status);
            JSONObject jsonMainObj = new JSONObject(content);
            if (jsonMainObj.has("error")) {
                String strReturnInfo = jsonMainObj.getString("error");
                if (!TextUtils.isEmpty(strReturnInfo)) {
                    errorcode = Define.STATE_ERROR;
                }

                parser.setErrorMessage(strReturnInfo);
                // optInt gives 0 when "errorcode" is absent, and 100 sends the app to the login
                // page. For example, {"error":"x","errorcode":100} sets the message "x", jumps to
                // login and calls back with STATE_ERROR, while {"error":""} keeps the incoming
                // status and sets an empty message.
                int code = jsonMainObj.optInt("errorcode");
                if (100 == code) {
                    StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_LOGIN_MAIN, null);
                }
            }
        } catch (Exception e) {
            LogHelper.debugLog(logTitle, e.toString());
        }

        parser.setState(errorcode);
        if (errorcode == Define.STATE_ERROR) {
            if (parser.getCallback() != null) {
                parser.getCallback().callback(Define.STATE_ERROR);
            }
        } else if (errorcode == Define.STATE_HOST_UNKNOWN) {
            if (parser.getCallback() != null) {
                parser.getCallback().callback(Define.STATE_ERROR);
            }
        } else {
            parser.setParseFlag(serverDataParseFlag);
            parser.setParseData(content);
            threadManager.parseData(parser);
        }
    }

    public String getDomain() {
        return "";
    }

    public void log(String message) {
        LogHelper.debugLog(logTitle, message, 1);
    }
}
