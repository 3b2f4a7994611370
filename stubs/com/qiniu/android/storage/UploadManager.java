// Stand-in for the Qiniu SDK's UploadManager: posts the file to the backend stand-in's upload path.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * The upload URL is the system property qiniu.upload.url [http://localhost:18080/upload]. The file goes as
 * multipart/form-data fields key, token and file, and the server answers {"key","hash"} when it stored
 * the file. complete() is called on the main thread.
 */
public final class UploadManager {
    private static final String CRLF = "\r\n";

    /**
     * The options argument is ignored in this stub, unlike the Qiniu SDK, where UploadOptions can
     * carry custom parameters, a MIME type and a progress handler.
     */
    public void put(final byte[] data, final String key, final String token,
            final UpCompletionHandler completionHandler, UploadOptions options) {
        new Thread("upload") {
            @Override
            public void run() {
                upload(data, key, token, completionHandler);
            }
        }.start();
    }

    public void put(final String filePath, final String key, final String token,
            final UpCompletionHandler completionHandler, UploadOptions options) {
        new Thread("upload") {
            @Override
            public void run() {
                byte[] data;
                try {
                    // The whole file is read into memory and sent as one form post in this stub,
                    // unlike the Qiniu SDK, which uploads large files in blocks that can be
                    // resumed.
                    data = readFile(new File(filePath));
                } catch (IOException e) {
                    complete(completionHandler, key, new ResponseInfo(-3, e.toString()), null);
                    return;
                }
                upload(data, key, token, completionHandler);
            }
        }.start();
    }

    private static void upload(byte[] data, String key, String token, UpCompletionHandler completionHandler) {
        if (data == null) {
            complete(completionHandler, key, new ResponseInfo(-4, "no input data"), null);
            return;
        }
        // This stub takes one fixed URL from a system property, unlike the Qiniu SDK, which picks
        // its upload hosts from its configuration.
        String uploadUrl = System.getProperty("qiniu.upload.url", "http://localhost:18080/upload");
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // A null key is left out, so that the server names the file itself.
            if (key != null) {
                writeField(out, boundary, "key", key);
            }
            writeField(out, boundary, "token", token == null ? "" : token);
            out.write(("--" + boundary + CRLF
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + (key == null ? "file" : key) + "\""
                    + CRLF
                    + "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes("UTF-8"));
            out.write(data);
            out.write((CRLF + "--" + boundary + "--" + CRLF).getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(readStream(in), "UTF-8");
            JSONObject response = null;
            String error = null;
            try {
                response = new JSONObject(body);
                error = response.has("error") ? response.optString("error") : null;
            } catch (JSONException e) {
                error = body;
            }
            if (status != 200 && error == null) {
                error = "HTTP " + status;
            }
            String answeredKey = response != null && response.has("key") ? response.optString("key") : key;
            complete(completionHandler, answeredKey, new ResponseInfo(status, error), response);
        } catch (IOException e) {
            complete(completionHandler, key, new ResponseInfo(-1, e.toString()), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void writeField(DataOutputStream out, String boundary, String name, String value)
            throws IOException {
        out.write(("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF
                + value + CRLF).getBytes("UTF-8"));
    }

    private static void complete(final UpCompletionHandler completionHandler, final String key, final ResponseInfo info,
            final JSONObject response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.complete(key, info, response);
            }
        });
    }

    private static byte[] readFile(File file) throws IOException {
        return readStream(new FileInputStream(file));
    }

    private static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
