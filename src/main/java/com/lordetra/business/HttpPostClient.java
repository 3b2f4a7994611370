package com.lordetra.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lordetra.baseFunction.LogHelper;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The POST twin of HttpDownLoad: one request per instance, the map sent as UTF-8 form fields, and
 * the result delivered on the creating thread's looper with status 1 (error), 2 (ok) or 3 (unknown
 * host).
 */
public class HttpPostClient implements Runnable {
    private String urlString = "";
    private Map<String, String> paramMap;
    private HttpDownLoad.HttpCallbackListener listener;

    private HttpClient httpClient = null;
    private int curID = -1;

    /**
     * Bound to the looper of the thread that creates the instance; msg.what is the status and the
     * body travels under "key_result".
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            final HttpDownLoad.HttpCallbackListener callbackListener = (HttpDownLoad.HttpCallbackListener) msg.obj;
            if (callbackListener != null) {
                callbackListener.callback(msg.getData().getString("key_result"), msg.what, curID);
            }
        }
    };

    public HttpPostClient() {
        initHttpClient();
    }

    /**
     * Returns false and stores nothing when url is null or empty or the callback is null; run then
     * does nothing.
     */
    public boolean requestUrl(final int reqID, final String url, final Map<String, String> params,
            final HttpDownLoad.HttpCallbackListener httpcallback) {
        boolean flag = true;
        if (url == null || url.length() == 0 || httpcallback == null) {
            flag = false;
        } else {
            curID = reqID;
            listener = httpcallback;
            urlString = url;
            paramMap = params;
        }

        return flag;
    }

    /**
     * Same 10-second connect and read timeouts as HttpDownLoad.
     */
    public void initHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        HttpConnectionParams.setSoTimeout(params, 10 * 1000);

        httpClient = new DefaultHttpClient(params);
    }

    private void sendMessage(final String result, final int status) {
        Message msg = Message.obtain(handler, status, listener);
        Bundle bundle = new Bundle();
        bundle.putString("key_result", result);
        msg.setData(bundle);

        handler.sendMessage(msg);
    }

    public void run() {
        if (urlString.length() != 0) {
            try {
                // A null value is sent as an empty field rather than left out.
                List<NameValuePair> fields = new ArrayList<NameValuePair>();
                if (paramMap != null) {
                    for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                        String value = entry.getValue() == null ? "" : entry.getValue();
                        fields.add(new BasicNameValuePair(entry.getKey(), value));
                    }
                }

                HttpPost post = new HttpPost(urlString);
                post.setEntity(new UrlEncodedFormEntity(fields, "utf-8"));

                HttpResponse response = httpClient.execute(post);
                if (response.getStatusLine().getStatusCode() == 200) {
                    sendMessage(EntityUtils.toString(response.getEntity(), "utf-8"), 2);
                } else {
                    LogHelper.debugError("urlerror",
                            "urlerror post error status = " + response.getStatusLine().getStatusCode() + "   url=" + urlString);
                    sendMessage("error", 1);
                }
            } catch (UnknownHostException e) {
                sendMessage("host_unknown", 3);
            } catch (Exception e) {
                LogHelper.debugError("urlerror", "urlerror  " + e.getLocalizedMessage());
                sendMessage("error", 1);
            }

            // Cleared so a repeated run of the same instance does nothing.
            urlString = "";
        }
    }
}
