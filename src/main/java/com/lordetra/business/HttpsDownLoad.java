/*
 * Performs one GET through a client from ConnectionManager.getNewHttpClient, with 10-second
 * connect and read timeouts, and returns the body to an HttpCallbackListener with the request ID.
 * Unlike HttpDownLoad, it has no sync mode, sends no gzip or cache headers and does not single out
 * host lookup failures. Statuses are bare numbers, 0 for success and 1 for any failure. They are
 * carried as message codes 2 and 1 to a Handler on the constructing thread.
 */
package com.lordetra.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lordetra.business.HttpDownLoad.HttpCallbackListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpsDownLoad implements Runnable {

    private String urlString = "";
    private HttpCallbackListener listener;

    private HttpClient httpClient = null;
    private InputStreamReader streamReader = null;
    /**
     * Read on the handler thread at delivery time.
     */
    private int curID = -1;

    /**
     * Maps message 2 to callback status 0 with the bundled body. Message 1 becomes status 1 with
     * an empty string, whatever text was bundled.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    final HttpCallbackListener callbackListener = (HttpCallbackListener) msg.obj;
                    if (callbackListener != null) {
                        callbackListener.callback("", 1, curID);
                    }
                }
                break;

                case 2: {
                    final HttpCallbackListener callbackListener = (HttpCallbackListener) msg.obj;
                    Bundle dataObject = msg.getData();
                    if (callbackListener != null && dataObject != null) {
                        final String strResult = dataObject.getString("key_result");
                        callbackListener.callback(strResult, 0, curID);
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    public HttpsDownLoad() {
        initHttpClient();
    }

    /**
     * Returns false and leaves the fields unchanged for a null or empty URL or a null listener.
     */
    public boolean requestUrl(final int reqID, final String url, final HttpCallbackListener httpcallback) {
        boolean flag = true;
        if (url == null || url.length() == 0 || httpcallback == null) {
            flag = false;
        } else {
            curID = reqID;
            listener = httpcallback;
            urlString = url;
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

        httpClient = ConnectionManager.getNewHttpClient(params);
    }

    /**
     * Only status 0 counts as success; every other value is posted as message 1.
     */
    private void sendMessage(final String result, final int status) {
        Message msg = null;
        if (status == 0) {
            msg = Message.obtain(handler, 2, listener);
        } else {
            msg = Message.obtain(handler, 1, listener);
        }

        Bundle bundle = new Bundle();
        bundle.putString("key_result", result);
        msg.setData(bundle);

        handler.sendMessage(msg);
    }

    public void run() {
        if (urlString.length() != 0) {
            try {
                HttpGet get = new HttpGet();
                get.setURI(new URI(urlString));
                HttpResponse response = httpClient.execute(get);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    StringBuilder stringBuilder = new StringBuilder();
                    streamReader = new InputStreamReader(response.getEntity().getContent(), "utf-8");
                    BufferedReader reader = new BufferedReader(streamReader);
                    String strRead = reader.readLine();
                    // Lines are joined with no separator, since readLine drops the terminators.
                    while (strRead != null) {
                        stringBuilder.append(strRead);
                        strRead = reader.readLine();
                    }
                    reader.close();

                    sendMessage(stringBuilder.toString(), 0);
                } else {
                    sendMessage("error", 1);
                }
            } catch (Exception e) {
                sendMessage("error", 1);
            }

            // Cleared after reporting, so running again needs a new requestUrl.
            urlString = "";
        }
    }
}
