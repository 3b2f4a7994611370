// Stand-in for the Qiniu SDK's ResponseInfo: the HTTP status of an upload and its error, if any.
package com.qiniu.android.http;

public final class ResponseInfo {
    private final int mStatusCode;
    private final String mError;

    public ResponseInfo(int statusCode, String error) {
        mStatusCode = statusCode;
        mError = error;
    }

    // OK only when the server answered 200 with no error, that is when it stored the file.
    public boolean isOK() {
        return mStatusCode == 200 && mError == null;
    }

    @Override
    public String toString() {
        return "{statusCode:" + mStatusCode + ", error:" + mError + "}";
    }
}
