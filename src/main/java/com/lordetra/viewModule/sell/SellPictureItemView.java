/*
 * Shows one picture slot with an image, a delete icon and a caption, fed either by a remote URL or
 * by a local file path. setData and setPictureUrl set the URL, and setPicturePath loads a local
 * bitmap through NativeImageLoader. Each setter then calls showDeleteButton, which shows the
 * delete icon only while a URL or a path is set. Tapping the image records this slot's index with
 * PictureSelectHelper and opens the photo page. Tapping delete asks for confirmation, clears both
 * sources back to the default image and reports the index to the callback.
 */
package com.lordetra.viewModule.sell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.MessageHelper;
import com.lordetra.baseFunction.NativeImageLoader;
import com.lordetra.baseFunction.PictureSelectHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.NetImageView;

public class SellPictureItemView extends RelativeLayout implements View.OnClickListener {

    private NetImageView mPictureImageView;
    private ImageView mDeleteImageView;
    private TextView mTextView;

    private Context mContext;
    private View mRootView;

    /**
     * Either of these being non-empty makes the delete icon visible; both are emptied on confirmed
     * delete.
     */
    private String mPicturePath;
    private String mPictureUrl;
    /**
     * Passed with every URL to setSrc, including the empty URL set on delete; it stays 0 until
     * setData runs.
     */
    private int mDefaultImgID;
    private Bitmap mBitmap;
    private InterfaceDefine.RemoveSellPicture mCallback;
    /**
     * Stays -1 until setData runs, and is the value given to PictureSelectHelper and to the remove
     * callback.
     */
    private int mIndex = -1;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the view; a message
     * with what 1 puts mBitmap on the image, and any other value is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                mPictureImageView.setImageBitmap(mBitmap);
                break;
            }
        };
    };

    /**
     * 设置回调
     * 
     * @param callback
     */
    public void setCallback(InterfaceDefine.RemoveSellPicture callback) {
        mCallback = callback;
    }

    /**
     * 设置数据
     * 
     * @param url
     * @param defaultImg
     * @param desc
     * @param index
     */
    public void setData(String url, int defaultImg, String desc, int index) {
        // The fields are set before setSrc and showDeleteButton so that both see the new URL and
        // default image.
        mPictureUrl = url;
        this.mDefaultImgID = defaultImg;
        this.mIndex = index;
        mPictureImageView.setSrc(mPictureUrl, this.mDefaultImgID);
        mTextView.setText(desc);
        showDeleteButton();
    }

    /**
     * 根据URL显示图片
     * 
     * @param url
     */
    public void setPictureUrl(String url) {
        mPictureUrl = url;
        // This reuses the default image from the last setData call, or 0 if setData was never
        // called.
        mPictureImageView.setSrc(mPictureUrl, this.mDefaultImgID);
        showDeleteButton();
    }

    /**
     * 根据本地图片地址显示图片
     * 
     * @param path
     */
    public void setPicturePath(String path) {
        mPicturePath = path;

        // A null or empty path skips loading but still falls through to showDeleteButton, so
        // clearing the path can hide the icon.
        if (!TextUtils.isEmpty(mPicturePath)) {
            // 根据路径载入图片
            int width = 240;
            int height = 240;
            // The loader is asked for a 240x240 target and may either return a bitmap at once
            // (applied below) or deliver it later through the callback.
            Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(mPicturePath, new Point(width, height), new NativeImageLoader.NativeImageCallBack() {
                @Override
                public void onImageLoader(Bitmap bitmap, String path) {
                    // The callback can arrive after the view is gone or its path changed, so it
                    // checks the image view and the current path before using them.
                    if (bitmap != null && mPictureImageView != null && path.equals(mPicturePath)) {
                        mPictureImageView.setImageBitmap(bitmap);
                    }
                }
            });
            if (bitmap != null) {
                mPictureImageView.setImageBitmap(bitmap);
            }
        }
        showDeleteButton();
    }

    /**
     * 显示删除按钮
     */
    private void showDeleteButton() {
        // The icon is hidden only when both the URL and the path are null or empty.
        if (TextUtils.isEmpty(mPictureUrl) && TextUtils.isEmpty(mPicturePath)) {
            mDeleteImageView.setVisibility(View.GONE);
        } else {
            mDeleteImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 构造函数
     * 
     * @param context
     */
    public SellPictureItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param ats
     */
    public SellPictureItemView(Context context, AttributeSet ats) {
        super(context, ats);
        init(context);
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param ats
     * @param def
     */
    public SellPictureItemView(Context context, AttributeSet ats, int def) {
        super(context, ats, def);
        init(context);
    }

    /**
     * 初始化控件
     * 
     * @param context
     */
    private void init(Context context) {
        mContext = context;
        // Inflating with this view as root attaches the layout to it, so mRootView is this view
        // and the lookups below search its children.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.view_sell_picture_item, this);
        mPictureImageView = (NetImageView) mRootView.findViewById(R.id.view_sell_picture_item_img_picture);
        mDeleteImageView = (ImageView) mRootView.findViewById(R.id.view_sell_picture_item_img_delete);
        mTextView = (TextView) mRootView.findViewById(R.id.view_sell_picture_item_text_name);

        // 按钮点击事件注册
        mPictureImageView.setOnClickListener(this);
        // CENTER_CROP fills the image area and trims whatever overflows, rather than letting the
        // picture be letterboxed.
        mPictureImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mDeleteImageView.setOnClickListener(this);

        // 重新布局
        ScreenAdapterHelper.getInstance(mContext).deepRelayout(mRootView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_sell_picture_item_img_picture:
            // The index is stored before the page jump and is -1 if setData was never called.
            PictureSelectHelper.getInstance().setCurrentIndex(mIndex);
            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PHOTO, null);
            break;
        case R.id.view_sell_picture_item_img_delete:
            // The clearing below runs only when the popup's listener fires, not on the tap on the
            // delete icon itself.
            MessageHelper.getInstance().showPopup(mContext, "", "确定要删除吗？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both sources are emptied before showDeleteButton runs, so it hides the icon.
                    mPicturePath = "";
                    mPictureUrl = "";
                    mPictureImageView.setSrc(mPictureUrl, mDefaultImgID);
                    showDeleteButton();

                    // The view resets itself first and then reports its index; with no callback
                    // set, the removal stays local to this view.
                    if (mCallback != null) {
                        mCallback.remove(mIndex);
                    }
                }

            });
            break;
        default:
            break;
        }
    }

}
