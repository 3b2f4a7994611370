/*
 * Runs one HTTP GET on a worker thread and hands the body back to a listener along with the
 * request ID. requestUrl stores the URL, listener, ID and a sync flag. run performs the request
 * with 10-second connect and read timeouts, asks for gzip, and turns the outcome into
 * STATE_SUCCESS, STATE_ERROR or STATE_HOST_UNKNOWN. In sync mode the listener is called on the
 * worker thread; otherwise a Message carries the result to a Handler bound to the thread that
 * built the object.
 */
package com.lordetra.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.LogHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpDownLoad implements Runnable {
    /**
     * Receives the body or a marker string, one of the Define state codes, and the ID given to
     * requestUrl.
     */
    public interface HttpCallbackListener {
        void callback(final String result, final int status, int curRequestID);
    }

    protected String urlString = "";
    private HttpCallbackListener listener;
    private boolean mSyncFlag = false;

    protected HttpClient httpClient = null;
    private InputStreamReader streamReader = null;
    /**
     * The Handler reads this when a message is delivered, not when it is sent, so it reports
     * whatever ID the object holds at that moment.
     */
    private int curID = -1;

    private StringBuilder stringBuilder = new StringBuilder();

    /**
     * Bound to the Looper of the constructing thread, so the object must be created on a thread
     * that has one; asynchronous callbacks arrive on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The error case ignores the bundled text and passes an empty string.
                case Define.STATE_ERROR: {
                    final HttpCallbackListener callbackListener = (HttpCallbackListener) msg.obj;
                    if (callbackListener != null) {
                        callbackListener.callback("", Define.STATE_ERROR, curID);
                    }
                }
                break;

                case Define.STATE_SUCCESS: {
                    final HttpCallbackListener callbackListener = (HttpCallbackListener) msg.obj;
                    Bundle dataObject = msg.getData();
                    if (callbackListener != null && dataObject != null) {
                        final String strResult = dataObject.getString("key_result");
                        callbackListener.callback(strResult, Define.STATE_SUCCESS, curID);
                    }
                }
                break;

                case Define.STATE_HOST_UNKNOWN: {
                    final HttpCallbackListener callbackListener = (HttpCallbackListener) msg.obj;
                    Bundle dataObject = msg.getData();
                    if (callbackListener != null && dataObject != null) {
                        final String strResult = dataObject.getString("key_result");
                        callbackListener.callback(strResult, Define.STATE_HOST_UNKNOWN, curID);
                    }
                }

                default:
                    break;
            }
        }
    };

    public HttpDownLoad() {
        initHttpClient();
    }

    /**
     * For a null or empty URL or a null listener, returns false and changes no field, so on a new
     * object run finds urlString empty and does nothing.
     */
    public boolean requestUrl(final int reqID, final String url, boolean syncFlag, final HttpCallbackListener httpcallback) {
        boolean flag = true;
        if (url == null || url.length() == 0 || httpcallback == null) {
            flag = false;
        } else {
            curID = reqID;
            listener = httpcallback;
            urlString = url;
            mSyncFlag = syncFlag;
        }

        return flag;
    }

    public void initHttpClient() {
        //设置请求参数
        HttpParams params = new BasicHttpParams();
        // 设置连接超时时间
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        // 设置读取超时时间
        HttpConnectionParams.setSoTimeout(params, 10 * 1000);

        httpClient = new DefaultHttpClient(params);
    }

    /**
     * Any status other than STATE_SUCCESS or STATE_HOST_UNKNOWN is posted as STATE_ERROR. The text
     * travels in the bundle under "key_result".
     */
    protected void sendMessage(final String result, final int status) {
        if (mSyncFlag) {
            emitCallBack(status, result);
        } else {
            Message msg = null;
            if (status == Define.STATE_SUCCESS) {
                msg = Message.obtain(handler, Define.STATE_SUCCESS, listener);
            } else if (status == Define.STATE_HOST_UNKNOWN) {
                msg = Message.obtain(handler, Define.STATE_HOST_UNKNOWN, listener);
            } else {
                msg = Message.obtain(handler, Define.STATE_ERROR, listener);
            }

            Bundle bundle = new Bundle();
            bundle.putString("key_result", result);
            msg.setData(bundle);

            handler.sendMessage(msg);
        }
    }

    private void emitCallBack(int state, final String result) {
        // urlString is still set here, because run clears it only after calling sendMessage.
        if (urlString.length() > 0 && listener != null) {
            listener.callback(result, state, curID);
        }
    }

    public void run() {
        if (urlString.length() != 0) {
            try {
                HttpGet get = new HttpGet();
                get.setURI(new URI(urlString));

                get.setHeader("Connection", "Keep-Alive");
                get.setHeader("Accept-Encoding", "gzip");
                get.setHeader("Cache-Control", "max-age=0");

                HttpResponse response = httpClient.execute(get);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    GZIPInputStream gzin = null;
                    // Only gzip is asked for; a Content-Encoding other than gzip leaves streamReader
                    // null, so the BufferedReader fails and the catch below reports error status 1.
                    if (response.containsHeader("Content-Encoding")) {
                        Header[] entHeader = response.getHeaders("Content-Encoding");
                        if (entHeader.length > 0 && entHeader[0].getValue().equals("gzip")) {
                            gzin = new GZIPInputStream(response.getEntity().getContent());
                            streamReader = new InputStreamReader(gzin, "utf-8");
                        }
                    } else {
                        streamReader = new InputStreamReader(response.getEntity().getContent(), "utf-8");
                    }

                    // The builder is a field, so it is emptied before each read.
                    stringBuilder.delete(0, stringBuilder.length());
                    BufferedReader reader = new BufferedReader(streamReader);
                    // readLine strips line terminators and the loop adds nothing between lines, so
                    // a body "a\nb" comes back as "ab".
                    String strRead = reader.readLine();
                    while (strRead != null) {
                        stringBuilder.append(strRead);
                        strRead = reader.readLine();
                    }

                    String reString = stringBuilder.toString();
                    streamReader.close();
                    if (null != gzin) {
                        gzin.close();
                    }

                    sendMessage(reString, Define.STATE_SUCCESS);
                } else {
                    LogHelper.debugError("urlerror",
                            "urlerror load error status = " + response.getStatusLine().getStatusCode() + "   url=" + urlString);
                    sendMessage("error", Define.STATE_ERROR);
                }
            } catch (UnknownHostException e) {
                sendMessage("host_unknown", Define.STATE_HOST_UNKNOWN);
            } catch (Exception e) {
                LogHelper.debugError("urlerror", "urlerror  " + e.getLocalizedMessage());
                sendMessage("error", Define.STATE_ERROR);
            }

            // Cleared so that running again without a new requestUrl sends nothing.
            urlString = "";
        }
    }
}
