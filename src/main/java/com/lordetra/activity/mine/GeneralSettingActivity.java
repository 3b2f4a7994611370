/*
 * Offers two actions on a settings page: a tap on the clear-cache row empties the image loader's
 * memory and disc caches and shows a toast, and a tap on the log-off text reveals the exit
 * overlay. Back and the title's left image share onBackPressed, which hides the overlay first and
 * closes the page only when the overlay is not shown.
 */
package com.lordetra.activity.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetra.activity.BaseActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.MessageHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.TitleView;
import com.lordetra.viewModule.mine.ExitAccountSelectView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通用设置: clearing the image cache and logging off. The log-off overlay does the log-off itself
 * and closes this page.
 */
public class GeneralSettingActivity extends BaseActivity implements View.OnClickListener{
	private View mRootView;
	private TitleView mTitleView;
	private RelativeLayout mClearCacheLayout;
	private TextView mLogoffTextView;
	/**
	 * Overlay inside this page's root. Only its visibility is changed here: to VISIBLE by the
	 * log-off tap and to GONE by back.
	 */
	private ExitAccountSelectView mExitSelectView;

	private InterfaceDefine.TitleViewInterface mTitleViewInterface = new InterfaceDefine.TitleViewInterface() {
		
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(this).inflate(R.layout.activity_general_setting, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);

		init();
	}

	/**
	 * Back first hides the log-off overlay when it is shown; otherwise it closes the page through
	 * the page helper.
	 */
	@Override
	public void onBackPressed() {
		// isShown is true only when the overlay and all its ancestors are visible, so a shown
		// overlay takes the back press and the page stays open.
		if (mExitSelectView.isShown())
		{
			mExitSelectView.setVisibility(View.GONE);
			return;
		}
		// Reached only when the overlay is hidden, so one back press never both hides the overlay
		// and closes the page.
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_GENERAL_SETTING);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.activity_general_setting_layout_clearcache:
		{
			// The app's cache is the image loader's: the decoded pictures in memory and the
			// downloaded files on disc.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiscCache();
			MessageHelper.getInstance().showToast("缓存已清除");
		}
			break;
		case R.id.activity_general_setting_text_logoff:
		{
			mExitSelectView.setVisibility(View.VISIBLE);
		}
			break;
		default:
			break;
		}
	}

	private void init() {
		mTitleView = (TitleView) mRootView.findViewById(R.id.activity_general_setting_view_title);
		mClearCacheLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_general_setting_layout_clearcache);
		mLogoffTextView = (TextView) mRootView.findViewById(R.id.activity_general_setting_text_logoff);
		mExitSelectView = (ExitAccountSelectView) mRootView.findViewById(R.id.activity_general_setting_view_exit_select);

		mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
		mTitleView.setCallback(mTitleViewInterface);
		mTitleView.setTitle(getString(R.string.mine_text_generalsetting));

		// The whole clear-cache row is the click target; onClick tells the two views apart by id.
		mClearCacheLayout.setOnClickListener(this);
		mLogoffTextView.setOnClickListener(this);
	}
}
