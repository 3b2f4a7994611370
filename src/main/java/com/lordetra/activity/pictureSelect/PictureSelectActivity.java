/*
 * Lets the user crop a picture chosen earlier and confirm it. The image path arrives through the
 * page helper's stored info for PAGE_PICTURE_SELECT, under the key path. Tapping the select image
 * writes the cropped bitmap to a new file and stores that file's path in PictureSelectHelper. It
 * then closes this page along with the all-pictures, picture-group and photo pages. Both title
 * images simply close this page.
 */
package com.lordetra.activity.pictureSelect;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lordetra.activity.BaseActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.FileUtil;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.PictureSelectHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.UtilHelper;
import com.lordetra.baseView.TitleView;
import com.open.crop.CropImageView;

import java.io.File;
import java.util.Map;

public class PictureSelectActivity extends BaseActivity implements View.OnClickListener
{

	private View mRootView = null;
	private TitleView mTitleView = null;
	private ImageView mSelectImageView = null;
	private CropImageView mShowImageView = null;
	private String mPath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(this).inflate(R.layout.activity_picture_select, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);
		init();
		
		// getPageInfo can give null, in which case mPath stays null and no image is shown.
		Map<String, Object> data = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_PICTURE_SELECT);
		if(data != null)
		{
			mPath = (String)data.get("path");
		}
		
		
		if (!TextUtils.isEmpty(mPath))
		{
			// The path is turned into a File and back into an absolute path before decoding;
			// Drawable.createFromPath yields null when the file cannot be decoded.
			Drawable bd = Drawable.createFromPath(new File(mPath).getAbsolutePath());
			mShowImageView.setDrawable(bd, 1080, 1080);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.activity_picture_select_img_select:
			{
				// Each confirm builds a freshly named file directly under FileUtil.SDCARD_PATH
				// from a random name.
				String fileName = FileUtil.SDCARD_PATH+"/"+UtilHelper.getRandomFileName();
				FileUtil.writeImage(mShowImageView.getCropImage(), fileName, 100);
				// The path is stored before any page is finished, so it is already set in
				// PictureSelectHelper by the time the pages below are closed.
				PictureSelectHelper.getInstance().setPath(fileName);
				onBackPressed();
				mShowImageView.getCropImage().recycle();
				// Closing these three pages as well as this one ends the whole picking sequence in
				// one tap instead of returning to the grid.
				StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_ALL_PICTURES);
				StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_PICTURE_GROUP);
				StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_PHOTO);
			}
			break;
	
			default:
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_PICTURE_SELECT);
	}

	private void init()
	{
		mTitleView = (TitleView)mRootView.findViewById(R.id.activity_picture_select_view_title);
		mShowImageView = (CropImageView)mRootView.findViewById(R.id.activity_picture_select_img_show);
		mSelectImageView = (ImageView)mRootView.findViewById(R.id.activity_picture_select_img_select);
		mTitleView.setTitleType(Define.TitleType.TYPE_TWO_IMAGE);
		mTitleView.setTitle(getString(R.string.all_picture_right_text), R.drawable.mine_img_leftarrow, R.drawable.photo_img_close);
		mTitleView.setCallback(mTitleViewInterface);
		
		mSelectImageView.setOnClickListener(this);
	}

	private InterfaceDefine.TitleViewInterface mTitleViewInterface = new InterfaceDefine.TitleViewInterface()
	{

		@Override
		public void clickRightText()
		{
		}

		@Override
		public void clickRightImage()
		{
			onBackPressed();
		}

		@Override
		public void clickLeftText()
		{
		}

		@Override
		public void clickLeftImage()
		{
			onBackPressed();
		}

	};
}
