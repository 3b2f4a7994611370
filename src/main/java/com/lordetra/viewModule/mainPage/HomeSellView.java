/*
 * Builds the home page panel for resale sellers: a background image loaded from a URL string
 * resource, and three buttons. Each button click goes through onClick, which picks by view id. The
 * choices are the urgent-sale session page, the latest-items page and a help web page, all opened
 * through the shared page helper.
 */
package com.lordetra.viewModule.mainPage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.NetImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页, 转售卖家界面
 */
public class HomeSellView extends FrameLayout implements View.OnClickListener {
	private View mRootView;
	private FrameLayout mRootLayout;
	private LinearLayout mRightLayout;
	private NetImageView mBgImageView;										// 背景图片
	private Button mHurryToSellButton;										// 急售专区
	private Button mNewInButton;											// 新品入驻
	private Button mSellHelpButton;											// 交易帮助

	public HomeSellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HomeSellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomeSellView(Context context) {
		super(context);
		init(context);
	}

	// 初始化控件, 布局初始化方法
	private void init(Context context) {
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_home_sell, this);
		ScreenAdapterHelper.getInstance(context).deepRelayout(mRootView);
		mRootLayout = (FrameLayout) mRootView.findViewById(R.id.view_home_sell_layout_root);
		mRightLayout = (LinearLayout) mRootView.findViewById(R.id.view_home_sell_layout_right);
		// Only the three buttons get this view as their click listener.
		mHurryToSellButton = (Button) mRootView.findViewById(R.id.view_home_sell_btn_hurrytosell);
		mNewInButton = (Button) mRootView.findViewById(R.id.view_home_sell_btn_new);
		mSellHelpButton = (Button) mRootView.findViewById(R.id.view_home_sell_btn_help);
		mBgImageView=(NetImageView)mRootView.findViewById(R.id.view_home_sell_img_bg);
		// The background URL is read from resources once, at construction, and is not refreshed
		// later.
		String url =context.getString(R.string.url_hurry_to_sell);
		mBgImageView.setSrc(url);
		mHurryToSellButton.setOnClickListener(this);
		mNewInButton.setOnClickListener(this);
		mSellHelpButton.setOnClickListener(this);
	}

	// 按钮的点击事件的响应
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 点击后需要发送的数据对象
		Map<String, Object> data = new HashMap<String, Object>();
		switch (id) {
		case R.id.view_home_sell_btn_hurrytosell:
			// 急售专区
			data.clear();
			// This is the same session page as the banner's sector links, but it is keyed only by
			// session type, with no sectorid.
			data.put("sessiontype", Define.SessionType.Session_hurrytosell);
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_SESSION, data);
			break;
		// 新品入驻
		case R.id.view_home_sell_btn_new:
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_LATEST, null);
			break;
		// 交易帮助
		case R.id.view_home_sell_btn_help:
			// 准备相应的网站
			data.clear();
			data.put("title", "交易帮助");
			// The help page title is literal text and its URL comes from a string resource.
			data.put("url", GeneralHelper.getString(R.string.url_home_page_help));
			// 转向相应的浏览界面
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB, data);
			break;
		// Views other than the three buttons do nothing.
		default:
			break;
		}
	}
}
