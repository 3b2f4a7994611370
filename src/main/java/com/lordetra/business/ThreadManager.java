/*
 * Runs all network, parse and image work on one shared pool of seven threads and hands out request
 * IDs. Each request method creates a new download object on the caller's thread. For HttpDownLoad
 * and HttpsDownLoad, that binds their Handler to the caller's Looper. The method returns the same
 * ID it passed in, so callers can match the listener's curRequestID to the call.
 */
package com.lordetra.business;

import android.widget.ImageView;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    public static final int MAX_CONNECTIONNUM = 7;

    /**
     * Created lazily on the first getHttpManager call and shared from then on.
     */
    private static ThreadManager httpManager = null;

    private ExecutorService threadPool = Executors.newFixedThreadPool(MAX_CONNECTIONNUM);
    /**
     * Shared by every request method. IDs run from 1 to 1000: after 1000, the next call computes
     * 1001 and resets it to 1.
     */
    private int requestCount = 0;

    public static ThreadManager getHttpManager() {
        if (httpManager == null) {
            httpManager = new ThreadManager();
        }

        return httpManager;
    }

    /**
     * After shutdown the pool rejects new tasks, so later calls on this instance throw
     * RejectedExecutionException.
     */
    public void clearThread() {
        threadPool.shutdown();
    }

    public int getUrl(final String url, HttpDownLoad.HttpCallbackListener cb) {
        requestCount++;
        if (requestCount > 1000) {
            requestCount = 1;
        }

        HttpDownLoad runnable = new HttpDownLoad();
        runnable.requestUrl(requestCount, url, false, cb);
        threadPool.execute(runnable);

        return requestCount;
    }

    /**
     * Same as getUrl, but the listener is called on the pool thread instead of through a Handler.
     */
    public int getSyncUrl(final String url, HttpDownLoad.HttpCallbackListener cb) {
        requestCount++;
        if (requestCount > 1000) {
            requestCount = 1;
        }

        HttpDownLoad runnable = new HttpDownLoad();
        runnable.requestUrl(requestCount, url, true, cb);
        threadPool.execute(runnable);

        return requestCount;
    }

    public int postUrl(final String url, final Map<String, String> param, HttpDownLoad.HttpCallbackListener cb) {
        requestCount++;
        if (requestCount > 1000) {
            requestCount = 1;
        }

        HttpPostClient httpPostClient = new HttpPostClient();
        httpPostClient.requestUrl(requestCount, url, param, cb);
        threadPool.execute(httpPostClient);

        return requestCount;
    }

    public int getHttpsUrl(final String url, HttpDownLoad.HttpCallbackListener cb) {
        requestCount++;
        if (requestCount > 1000) {
            requestCount = 1;
        }

        HttpsDownLoad runnable = new HttpsDownLoad();
        runnable.requestUrl(requestCount, url, cb);
        threadPool.execute(runnable);

        return requestCount;
    }

    public void parseData(Runnable runnable) {
        threadPool.execute(runnable);
    }

    public void startThread(Runnable runnable) {
        threadPool.execute(runnable);
    }

    /**
     * The ID is counted and returned but not passed to the image download.
     */
    public int requestBitmap(final String url, ImageView image) {
        requestCount++;
        if (requestCount > 1000) {
            requestCount = 1;
        }

        HttpImageDownLoad runnable = new HttpImageDownLoad();
        runnable.requestUrl(url, image);
        threadPool.execute(runnable);

        return requestCount;
    }
}
