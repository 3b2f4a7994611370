package com.lordetra.business;

import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.LogHelper;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The POST twin of HttpDownLoad, with its client, timeouts and delivery: one request per instance,
 * the map sent as UTF-8 form fields, and the result delivered on the creating thread's looper with
 * status 1 (error), 2 (ok) or 3 (unknown host).
 */
public class HttpPostClient extends HttpDownLoad {
    private Map<String, String> paramMap;

    /**
     * As HttpDownLoad.requestUrl, never synchronous: returns false when url is null or empty or the
     * callback is null, and run then does nothing.
     */
    public boolean requestUrl(final int reqID, final String url, final Map<String, String> params,
            final HttpDownLoad.HttpCallbackListener httpcallback) {
        paramMap = params;
        // The map is stored first because run reads paramMap; the inherited requestUrl handles the
        // address and callback.
        return requestUrl(reqID, url, false, httpcallback);
    }

    @Override
    public void run() {
        // An empty address, whether never set or cleared by an earlier run, means no request and
        // no callback.
        if (urlString.length() != 0) {
            try {
                // A null value is sent as an empty field rather than left out.
                List<NameValuePair> fields = new ArrayList<NameValuePair>();
                // A null map sends an empty form.
                if (paramMap != null) {
                    for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                        String value = entry.getValue() == null ? "" : entry.getValue();
                        fields.add(new BasicNameValuePair(entry.getKey(), value));
                    }
                }

                HttpPost post = new HttpPost(urlString);
                // Keys and values are percent-encoded as UTF-8, the same charset the reply is read
                // in.
                post.setEntity(new UrlEncodedFormEntity(fields, "utf-8"));

                HttpResponse response = httpClient.execute(post);
                // Only 200 counts as success; any other status reports STATE_ERROR with the text
                // "error".
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // The whole body is handed to the callback as one unparsed UTF-8 string.
                    sendMessage(EntityUtils.toString(response.getEntity(), "utf-8"), Define.STATE_SUCCESS);
                } else {
                    LogHelper.debugError("urlerror",
                            "urlerror post error status = " + response.getStatusLine().getStatusCode() + "   url=" + urlString);
                    sendMessage("error", Define.STATE_ERROR);
                }
            } catch (UnknownHostException e) {
                // Caught before the general Exception so that an unknown host gets its own state.
                sendMessage("host_unknown", Define.STATE_HOST_UNKNOWN);
            } catch (Exception e) {
                // getLocalizedMessage can be null, which is then logged as "null".
                LogHelper.debugError("urlerror", "urlerror  " + e.getLocalizedMessage());
                sendMessage("error", Define.STATE_ERROR);
            }

            // Cleared so a repeated run of the same instance does nothing.
            urlString = "";
        }
    }
}
