package com.lordetra.business;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lordetra.baseFunction.UtilHelper;

/**
 * One picture per instance: run loads the address on a pool thread and sets the bitmap on the
 * view on the main thread. A picture that fails to load leaves the view as it was.
 */
public class HttpImageDownLoad implements Runnable {
    private String urlString = "";
    private ImageView imageView;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * run reads only the fields set here, so this must be called before the instance is run.
     */
    public void requestUrl(final String url, ImageView image) {
        urlString = url;
        imageView = image;
    }

    public void run() {
        final Bitmap bitmap = UtilHelper.GetLocalOrNetBitmap(urlString);
        if (bitmap != null && imageView != null) {
            // Only the view update is posted; the load itself runs on the calling pool thread.
            handler.post(new Runnable() {
                public void run() {
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }
}
