/*
 * Shows a swipeable guide of three images in a ViewPager, with a row of dots kept in sync in both
 * directions. A swipe moves the dot through onPageSelected, and a tap on a dot moves the pager.
 * Tapping the last image stores false under the first-launch preference key, opens the home page
 * and closes this one.
 */
package com.lordetra.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.module.storage.PreferenceManager;
import com.lordetra.module.home.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

/***
 * 这是引导页面
 */
public class WelcomActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * The number of entries sets both the page count and the number of dots read from the layout.
	 */
	private static final int[] WELCOME_IMGS = { R.drawable.welcome_0,
			R.drawable.welcome_1, R.drawable.welcome_2 };
	private List<View> mViews;
	private ViewPager mVpTab;// 显示普通的图片
	private BannerAdapter mVptabAdapter;

	// 定义底部导航条图片
	private ArrayList<ImageView> mListDots;
	private int mCurrentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initView(this);
	}
	
	private void initView(Context context) {
		mViews = new ArrayList<View>();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 初始化引导图片列表
		for (int i = 0; i < WELCOME_IMGS.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(params);
			iv.setImageResource(WELCOME_IMGS[i]);
			mViews.add(iv);
			// Only the last guide image responds to taps.
			if (i == WELCOME_IMGS.length - 1) {
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogHelper.debugLog("click", "click");
						//设置已经引导 
						String key=getString(R.string.firstin_flag);
				        // Storing false under this key records that the guide has been shown.
				        PreferenceManager.getInstance(getApplicationContext()).saveBooleanValue(key, false);
						//跳转
						StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_HOME, null);
                		StaticFunction.getPageHelper().finishPage(null);
					}
				});
			}
		}
		// 初始化Adapter
		mVpTab = (ViewPager) findViewById(R.id.activity_welcome_viewpager);
		mVptabAdapter = new BannerAdapter (mViews);
		mVpTab.setAdapter(mVptabAdapter);
		mVpTab.setOnPageChangeListener(this);
		initDots();
	}

	@Override
	public void onClick(View v) {
		// Only the dots use this listener, and initDots tags each with its index, so the cast is
		// to an Integer.
		int position = (Integer) v.getTag();
		setCurView(position);
		// Changing the pager item can also call onPageSelected, but setCurDot returns early once
		// mCurrentIndex already equals the position.
		setCurDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
	}

	// 初始化底部圆点
	private void initDots() {
		LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.activity_welcome_positionguide);

		mListDots = new ArrayList<ImageView>(WELCOME_IMGS.length);

		for (int i = 0; i < WELCOME_IMGS.length; i++) {
			// The dot container must hold at least as many ImageView children as there are images,
			// or the index goes out of range.
			mListDots.add((ImageView) dotsLayout.getChildAt(i));
			mListDots.get(i).setEnabled(true);
			mListDots.get(i).setOnClickListener(this);
			mListDots.get(i).setTag(i);
		}

		mCurrentIndex = 0;
		// A disabled dot marks the current page.
		mListDots.get(mCurrentIndex).setEnabled(false);
	}

	// 设置对应的图片显示
	private void setCurView(int position) {
		if (position < 0 || position >= WELCOME_IMGS.length) {
			return;
		}
		mVpTab.setCurrentItem(position);
	}

	// 设置底部圆点
	private void setCurDot(int position) {
		if (position < 0 || position > WELCOME_IMGS.length - 1
				|| mCurrentIndex == position) {
			return;
		}
		// Moving from page 0 to 2 disables dot 2, re-enables dot 0 and sets mCurrentIndex to 2.
		mListDots.get(position).setEnabled(false);
		mListDots.get(mCurrentIndex).setEnabled(true);

		mCurrentIndex = position;
	}
}
