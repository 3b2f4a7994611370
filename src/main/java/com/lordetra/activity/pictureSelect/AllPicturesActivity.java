/*
 * Shows every picture gathered by LoadPicturesHelper in a grid, under a title bar. The title's
 * left image closes the page and its right text opens the picture-group page. Closing goes through
 * the shared page helper with this page's KEY_PAGEID, so the default back handling never runs. The
 * grid only gets an adapter if the helper's ready flag is already set when the page is created.
 */
package com.lordetra.activity.pictureSelect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.lordetra.activity.BaseActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.LoadPicturesHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.TitleView;
import com.lordetra.viewModule.pictureGroup.AllPicturesAdapter;

public class AllPicturesActivity extends BaseActivity {

	private View mRootView = null;
	private TitleView mTitleView = null;
	private GridView mGridView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(this).inflate(R.layout.activity_all_pictures, null);
		// The inflated tree goes through deepRelayout before it becomes the content view, so init
		// looks its views up in the relaid-out tree.
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);
		init();
	}
	
	@Override
	public void onBackPressed() {
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_ALL_PICTURES);
	}

	private void init()
	{
		mTitleView = (TitleView)mRootView.findViewById(R.id.activity_all_pictures_view_title);
		mGridView = (GridView)mRootView.findViewById(R.id.activity_all_pictures_gridview);
		mTitleView.setTitleType(Define.TitleType.TYPE_LEFT_IMAGE_RIGHT_TEXT);
		mTitleView.setTitle(getString(R.string.all_picture_title), 
				R.drawable.photo_img_close, getString(R.string.all_picture_right_text));
		mTitleView.setCallback(mTitleViewInterface);
		
		// If the picture load started by GeneralHelper.init has not finished yet, no adapter is
		// set and the grid stays empty; nothing in this class sets one later.
		if (LoadPicturesHelper.getInstance().getReadyFlag())
		{
			AllPicturesAdapter adapter = new AllPicturesAdapter(this, LoadPicturesHelper.getInstance().getAllPicturesList(), mGridView);
			mGridView.setAdapter(adapter);
		}
	}
	
	private InterfaceDefine.TitleViewInterface mTitleViewInterface = new InterfaceDefine.TitleViewInterface()
	{

		@Override
		public void clickRightText() {
			// jumpPage gets null as page info, so the picture-group page opens with no data passed
			// from here.
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PICTURE_GROUP, null);
		}

		@Override
		public void clickRightImage() {
		}

		@Override
		public void clickLeftText() {
		}

		@Override
		public void clickLeftImage() {
			onBackPressed();
		}
		
	};
}
