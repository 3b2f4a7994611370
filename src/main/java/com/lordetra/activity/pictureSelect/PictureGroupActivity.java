/*
 * Screen with a back-style title bar and a list view, opened from the right text of
 * AllPicturesActivity. Its back key and its title's left image both close it through the shared
 * page helper using PAGE_PICTURE_GROUP rather than Activity.finish.
 */
package com.lordetra.activity.pictureSelect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lordetra.activity.BaseActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.TitleView;

public class PictureGroupActivity extends BaseActivity {

	private View mRootView = null;
	private TitleView mTitleView = null;
	private ListView mListView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(this).inflate(R.layout.activity_picture_group, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);
		
		init();
	}
	
	@Override
	public void onBackPressed() {
		// Leaving out the super call keeps the default finish from running, so closing this page
		// is left entirely to the page helper.
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_PICTURE_GROUP);
	}

	private void init()
	{
		mTitleView = (TitleView)mRootView.findViewById(R.id.activity_picture_group_view_title);
		mListView = (ListView)mRootView.findViewById(R.id.activity_picture_group_listview);
		mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
		// The title reuses the all_picture_right_text string, the same text AllPicturesActivity
		// shows on the right button that opens this page.
		mTitleView.setTitle(getString(R.string.all_picture_right_text));
		mTitleView.setCallback(mTitleViewInterface);
	}
	
	private InterfaceDefine.TitleViewInterface mTitleViewInterface = new InterfaceDefine.TitleViewInterface()
	{

		@Override
		public void clickRightText() {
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
