package com.lordetra.baseView;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lordetra.baseFunction.UtilHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ImageView that loads its bitmap from a local or network source after a delay and shows it
 * cropped to a square.
 */
public class CustomNetImageView extends ImageView {
    private String mUrl = "";

    public CustomNetImageView(Context context) {
        super(context);
    }

    public CustomNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call starts a new Timer thread that runs once 100 ms later and then ends. It reads mUrl
     * at that time, so a later call overrides the URL an earlier pending task will load.
     */
    public void setUrl(final String url){
       mUrl = url;
        final Timer tempTimer = new Timer();
        tempTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The bitmap is loaded on the timer thread and handed to the UI thread to show;
                // the timer ends after this one run.
                tempTimer.cancel();
                if (!TextUtils.isEmpty(mUrl)) {
                    Bitmap bitmap = UtilHelper.GetLocalOrNetBitmap(mUrl);
                    if (bitmap == null) {
                        return;
                    }
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    if (width == height) {
                        try {
                            show(bitmap);
                        } catch (Exception e) {

                        }

                    } else {
                        // crop to a square of the shorter side
                        if (width > height) {
                            // Both sides become the shorter one, for example 300x200 gives
                            // 200x200.
                            width = height;
                        } else {
                            height = width;
                        }

                        double x = width;
                        double y = height;
                        Bitmap myBitmap = null;
                        try {
                            myBitmap = UtilHelper.CropImage(bitmap, x, y);
                            show(myBitmap);
                        } catch (Exception e) {

                        }

                    }
                }
            }
        }, 100);
    }

    /** Shows the bitmap on the UI thread. */
    private void show(final Bitmap bitmap) {
        post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(bitmap);
            }
        });
    }

}
