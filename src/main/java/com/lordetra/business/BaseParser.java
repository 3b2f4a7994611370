/*
 * Holds the state a parse job shares between the thread that starts it and the pool thread that
 * runs it, and reports the outcome in two ways. setParseParam stores the HTTP callback, the
 * content and a target Handler, and presets the state to STATE_ERROR. sendThreadMessage then posts
 * mParseResult to that Handler as KEY_PARSERFINISH. sendMessage instead routes a code through an
 * internal Handler to the ParserCallback, and both paths clear parseData afterwards.
 */
package com.lordetra.business;

import android.os.Handler;
import android.os.Message;

import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;

public class BaseParser implements Runnable {
    public Define.INFO_HTTPPARSERESULT mParseResult = new Define.INFO_HTTPPARSERESULT();
    public InterfaceDefine.ParserCallback parserCallback = null;
    public String parseData = "";
    public String mErrorMessage = "";
    public boolean requestServerFlag = true;

    private int mState;
    private Handler mThreadHandler = null;

    /**
     * Built with no Looper argument, so it delivers on the thread that constructed the parser. The
     * callback is cleared after its first use, so one setCallback yields at most one notification.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (parserCallback != null) {
                parserCallback.callback(msg.what);
                parserCallback = null;
            }

            parseData = "";
        }
    };

    public void setState(int stat) {
        mState = stat;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public int getState() {
        return mState;
    }

    public void setCallback(InterfaceDefine.ParserCallback cb) {
        parserCallback = cb;
    }

    public InterfaceDefine.ParserCallback getCallback() {
        return parserCallback;
    }

    public void setParseData(String strData) {
        parseData = strData;
    }

    public void setParseFlag(boolean requestServer) {
        requestServerFlag = requestServer;
    }

    public String getUserId() {
        return "";
    }

    public void sendMessage(int errorcode) {
        handler.sendEmptyMessage(errorcode);
    }

    /**
     * Empty, so a BaseParser submitted to the pool as it stands does no work.
     */
    public void run() {
    }

    public void sendThreadMessage(int state) {
        if (mThreadHandler != null) {
            mParseResult.state = state;
            final Message msg = Message.obtain(mThreadHandler, Define.KEY_MSGINFO.KEY_PARSERFINISH, mParseResult);
            mThreadHandler.sendMessage(msg);
        }

        parseData = "";
    }

    public void setParseParam(InterfaceDefine.HttpCallback cb, String content, Handler handler) {
        mParseResult.cb = cb;
        mParseResult.state = Define.STATE_ERROR;
        parseData = content;
        mThreadHandler = handler;
    }
}
