// Stand-in for the com.open.crop crop view: shows a picture under a movable crop frame and returns the part inside it.
package com.open.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    private Drawable mDrawable;
    // The picture's size in its own pixels.
    private int mImageWidth;
    private int mImageHeight;
    // The frame's aspect ratio, and the largest size of the cropped bitmap.
    private int mCropWidth;
    private int mCropHeight;
    // The crop frame, in the picture's pixels.
    private final RectF mFrame = new RectF();

    private final Drawable mCornerDrawable;
    private final Paint mShadePaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Picture to view: view = offset + picture * scale.
    private float mScale;
    private float mOffsetX;
    private float mOffsetY;

    private boolean mDragging;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCornerDrawable = context.getResources().getDrawable(R.drawable.clip_point);
        mShadePaint.setColor(Color.argb(0x99, 0, 0, 0));
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    // Shows the picture with the largest frame of cropWidth:cropHeight that fits it, centred.
    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        mDrawable = drawable;
        mCropWidth = cropWidth;
        mCropHeight = cropHeight;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                mImageWidth = ((BitmapDrawable) drawable).getBitmap().getWidth();
                mImageHeight = ((BitmapDrawable) drawable).getBitmap().getHeight();
            } else {
                mImageWidth = drawable.getIntrinsicWidth();
                mImageHeight = drawable.getIntrinsicHeight();
            }
            if (mImageWidth <= 0 || mImageHeight <= 0) {
                mImageWidth = cropWidth;
                mImageHeight = cropHeight;
            }
            float fit = Math.min((float) mImageWidth / cropWidth, (float) mImageHeight / cropHeight);
            float frameWidth = cropWidth * fit;
            float frameHeight = cropHeight * fit;
            float left = (mImageWidth - frameWidth) / 2;
            float top = (mImageHeight - frameHeight) / 2;
            mFrame.set(left, top, left + frameWidth, top + frameHeight);
        }
        invalidate();
    }

    // The picture inside the frame as a new bitmap, at most cropWidth x cropHeight; null without a picture.
    public Bitmap getCropImage() {
        if (mDrawable == null) {
            return null;
        }
        int left = Math.round(mFrame.left);
        int top = Math.round(mFrame.top);
        int width = Math.max(1, Math.round(mFrame.width()));
        int height = Math.max(1, Math.round(mFrame.height()));
        float scale = Math.min(1f, Math.min((float) mCropWidth / width, (float) mCropHeight / height));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        canvas.translate(-left, -top);
        Rect bounds = mDrawable.copyBounds();
        mDrawable.setBounds(0, 0, mImageWidth, mImageHeight);
        mDrawable.draw(canvas);
        mDrawable.setBounds(bounds);
        return bitmap;
    }

    private void updateMapping() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        mScale = Math.min((float) width / mImageWidth, (float) height / mImageHeight);
        mOffsetX = getPaddingLeft() + (width - mImageWidth * mScale) / 2;
        mOffsetY = getPaddingTop() + (height - mImageHeight * mScale) / 2;
    }

    private RectF frameInView() {
        return new RectF(mOffsetX + mFrame.left * mScale, mOffsetY + mFrame.top * mScale,
                mOffsetX + mFrame.right * mScale, mOffsetY + mFrame.bottom * mScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable == null) {
            return;
        }
        updateMapping();
        float right = mOffsetX + mImageWidth * mScale;
        float bottom = mOffsetY + mImageHeight * mScale;
        mDrawable.setBounds(Math.round(mOffsetX), Math.round(mOffsetY), Math.round(right), Math.round(bottom));
        mDrawable.draw(canvas);

        RectF frame = frameInView();
        canvas.drawRect(mOffsetX, mOffsetY, right, frame.top, mShadePaint);
        canvas.drawRect(mOffsetX, frame.bottom, right, bottom, mShadePaint);
        canvas.drawRect(mOffsetX, frame.top, frame.left, frame.bottom, mShadePaint);
        canvas.drawRect(frame.right, frame.top, right, frame.bottom, mShadePaint);
        canvas.drawRect(frame, mFramePaint);

        // A corner mark without a size of its own is drawn 12dp square.
        int half = Math.round(6 * getResources().getDisplayMetrics().density);
        int halfWidth = mCornerDrawable.getIntrinsicWidth() > 0 ? mCornerDrawable.getIntrinsicWidth() / 2 : half;
        int halfHeight = mCornerDrawable.getIntrinsicHeight() > 0 ? mCornerDrawable.getIntrinsicHeight() / 2 : half;
        drawCorner(canvas, frame.left, frame.top, halfWidth, halfHeight);
        drawCorner(canvas, frame.right, frame.top, halfWidth, halfHeight);
        drawCorner(canvas, frame.left, frame.bottom, halfWidth, halfHeight);
        drawCorner(canvas, frame.right, frame.bottom, halfWidth, halfHeight);
    }

    private void drawCorner(Canvas canvas, float x, float y, int halfWidth, int halfHeight) {
        mCornerDrawable.setBounds(Math.round(x) - halfWidth, Math.round(y) - halfHeight,
                Math.round(x) + halfWidth, Math.round(y) + halfHeight);
        mCornerDrawable.draw(canvas);
    }

    // A drag that starts inside the frame moves it, and the frame stays on the picture.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDrawable == null) {
            return false;
        }
        updateMapping();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = frameInView().contains(event.getX(), event.getY());
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging && mScale > 0) {
                    float dx = (event.getX() - mLastX) / mScale;
                    float dy = (event.getY() - mLastY) / mScale;
                    dx = Math.max(-mFrame.left, Math.min(mImageWidth - mFrame.right, dx));
                    dy = Math.max(-mFrame.top, Math.min(mImageHeight - mFrame.bottom, dy));
                    mFrame.offset(dx, dy);
                    mLastX = event.getX();
                    mLastY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
