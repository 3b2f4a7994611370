/*
 * Shows one picture picked for an authentication request, with a delete icon, loaded from a
 * network URL through setPictureUrl or from a local path through setData. A tap on the picture or
 * on the icon opens a confirmation popup; confirming passes the stored path to the removal
 * callback so the owner can drop the picture. mPath holds the last path or URL set, and both the
 * asynchronous load check and the removal use it.
 */
package com.lordetra.viewModule.authenticate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordetra.application.R;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.MessageHelper;
import com.lordetra.baseFunction.NativeImageLoader;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseView.NetImageView;

public class SelectAuthenPictureItemView extends RelativeLayout implements View.OnClickListener{
	
	/**
	 * Kept from the constructor because the popup needs a context.
	 */
	private Context mContext;
	
	private NetImageView mPictureImageView;
	private ImageView mDeleteImageView;
	
	private String mPath;
	private View mRootView;
	
	/**
	 * Optional; when it is null, confirming the popup does nothing.
	 */
	private InterfaceDefine.RemoveSelectedPictureCallback mCallback;
	
	public void setCallback(InterfaceDefine.RemoveSelectedPictureCallback callback) {
		this.mCallback = callback;
	}
	
	public void setPictureUrl(String url) {
		this.mPath = url;
		mPictureImageView.setSrc(url);
	}
	
	public void setData(String picturePath) {
		// Stored before loading so the asynchronous callback can tell whether its path is still
		// current.
		this.mPath = picturePath;
		
		// A null or empty path is stored but nothing is loaded, so the previous image stays.
		if (!TextUtils.isEmpty(mPath)) {
			// The 240 by 240 size is passed to the loader. The code handles both outcomes: a
			// non-null return is shown at once, and a later bitmap arrives through the callback.
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(mPath, new Point(240, 240),
					new NativeImageLoader.NativeImageCallBack() {

						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							// The callback may fire for a path that is no longer current; it is
							// applied only to the current one.
							if (null != bitmap && null != mPictureImageView && path.equals(mPath)) {
								mPictureImageView.setImageBitmap(bitmap);
							}
						}
					});

			if (null != bitmap) {
				mPictureImageView.setImageBitmap(bitmap);
			}
		}
	}
	
	public SelectAuthenPictureItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}

	public SelectAuthenPictureItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	public SelectAuthenPictureItemView(Context context) {
		super(context);
		
		init(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the picture and the delete icon fall through to the same confirmation.
		case R.id.view_select_authen_picture_item_img_item:
		case R.id.view_select_authen_picture_item_img_delete:
			MessageHelper.getInstance().showPopup(mContext, "", "确定删除吗？", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null != mCallback) {
						// Reports mPath as it is when the user confirms, not when the popup
						// opened.
						mCallback.remove(mPath);
					}
				}
			});
			break;

		default:
			break;
		}
	}

	private void init(Context context) {
		this.mContext = context;
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_select_authen_picture_item, this);
		
		mPictureImageView = (NetImageView) mRootView.findViewById(R.id.view_select_authen_picture_item_img_item);
		mDeleteImageView = (ImageView) mRootView.findViewById(R.id.view_select_authen_picture_item_img_delete);
		
		mPictureImageView.setOnClickListener(this);
		mDeleteImageView.setOnClickListener(this);
		// CENTER_CROP fills the view without distortion and crops the edges that overflow.
		mPictureImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// Relayout runs last so it covers every inflated child.
		ScreenAdapterHelper.getInstance(mContext).deepRelayout(mRootView);
	}
}
