/*
 * Shows a paged banner carousel with one indicator dot per page, plus two image buttons above it.
 * setData copies the banners and initViewPager builds the pages and dots. start then schedules
 * ScrollTask on a background thread, which posts the next page index to handler. The page move
 * comes back through onPageSelected and setCurDot, which keep mCurrentIndex and the dots in step.
 * setData has to run before start, because ScrollTask reads mViews. Clicking a page opens a web
 * page or a product session for the banner at mCurrentIndex.
 */
package com.lordetra.viewModule.mainPage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.NetImageView;
import com.lordetra.module.home.BannerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 主页面顶部布局Banner动画窗口
 */
public class BannerView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private final String TAG = "BannerView";
	private ViewPager mBannerView;
	private LinearLayout mPointsLayout; 					// 存放banner位置图标的layout
	private ArrayList<ImageView> mListDots;				    // 存储位置图标的list
	private LinearLayout mBottomLayout;
	private ImageView mAuthenticateView;
	private ImageView mTransferView;
	private RelativeLayout mTopLayout;
	private View mRootView;
	/**
	 * Index of the shown page and selected dot; it is volatile because the scheduler thread reads
	 * it while the UI thread writes it.
	 */
	private volatile int mCurrentIndex = 0;
	/**
	 * mViews, mListDots and mData share indices: entry i of each belongs to banner i.
	 */
	private List<View> mViews;
	private Context mContext;
	private ArrayList<Define.BannerInfo> mData;
	private InterfaceDefine.CategorySelectorShowCallback mCallback;
	private ScheduledExecutorService scheduledExecutorService;

	public BannerView(Context context) {
		super(context);
		init(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 开始banner轮播
	 */
	public void start() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first move comes after 1 second, then one every 2 seconds. Each call creates a new
		// executor and stores it in this field.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
	}

	/**
	 * 停止banner轮播
	 */
	public void stop() {
		// After shutdown the periodic task runs no more; calling start again creates a fresh
		// executor.
		scheduledExecutorService.shutdown();
	}

	/**
	 * 设置Banner轮播界面的数据
	 * 
	 * @param data
	 *            Banner轮播界面的数据
	 */
	public void setData(ArrayList<Define.BannerInfo> data) {
		if (mData == null) {
			mData = new ArrayList<>();
		}
		mData.clear();
		if (data == null) {
			// With null data the list is emptied, but the pages and dots from an earlier call are
			// left in place.
			LogHelper.debugLog(TAG, "no data");
		} else {
			// The banners are copied into the view's own list, so the caller's list is never emptied.
			mData.addAll(data);
			initViewPager();
		}
	}

	public void setCallback(InterfaceDefine.CategorySelectorShowCallback cb) {
		mCallback = cb;
	}

	/**
	 * Viewpager的page切换事件监听
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * 当Viewpager不滚动的时候，就设置当然选中的点的索引
	 */
	@Override
	public void onPageSelected(int position) {
		// Fires for swipes and for automatic moves alike, so the dots follow both.
		setCurDot(position);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 点击Banner
		case R.id.view_banner_viewpager:
			// The page index comes from the view's Integer tag; setCurView and setCurDot each
			// ignore indices outside the banner list.
			int position = (Integer) v.getTag();
			setCurView(position);
			setCurDot(position);
			break;
		// 点击鉴定师水晶球
		case R.id.view_banner_img_authentication:
			if (mCallback != null) {
				mCallback.showCategorySelectorView();
			}
			break;
		// 点击转售流程
		case R.id.view_banner_img_transfer:
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_CONSIGNMENT_PROCESS, null);
			break;
		default:
			break;

		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mBannerView.setCurrentItem(msg.what);
		}
	};

	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (mBannerView) {
				System.out.println("currentItem: " + mCurrentIndex);
				// Wraps to 0 after the last page. Example: with 3 views, 2 becomes 0. An empty
				// mViews divides by zero. onPageSelected then moves mCurrentIndex and the dot.
				handler.obtainMessage((mCurrentIndex + 1) % mViews.size()).sendToTarget();
			}
		}
	}

	// 初始化控件，并绑定监听
	private void init(Context context) {
		mContext = context;
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_banner, this);
		ScreenAdapterHelper.getInstance(context).deepRelayout(mRootView);
		mBannerView = (ViewPager) mRootView.findViewById(R.id.view_banner_viewpager);
		mPointsLayout = (LinearLayout) mRootView.findViewById(R.id.view_banner_layout_points);
		mAuthenticateView = (ImageView) mRootView.findViewById(R.id.view_banner_img_authentication);
		mTransferView = (ImageView) mRootView.findViewById(R.id.view_banner_img_transfer);
		mBottomLayout = (LinearLayout) mRootView.findViewById(R.id.view_banner_layout_bottom);
		mTopLayout = (RelativeLayout) mRootView.findViewById(R.id.view_banner_layout_top);
		// 点击事件的绑定
		mBannerView.setOnPageChangeListener(this);
		// Both buttons route through onClick, which tells them apart by view id.
		mAuthenticateView.setOnClickListener(this);
		mTransferView.setOnClickListener(this);
	}

	// 初始化滚动的图片
	private void initViewPager() {
		if (mData != null) {
			if (mViews == null) {
				mViews = new ArrayList<View>();
			}
			if (mListDots == null) {
				mListDots = new ArrayList<ImageView>();
			}
			mListDots.clear();
			mViews.clear();
			NetImageView iv;
			ImageView pointView;
			// One LayoutParams instance is shared by all pages and dots.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Creates one page and one dot per banner. The old dots are removed first, so calling
			// setData again shows one row of dots.
			mPointsLayout.removeAllViews();
			for (int i = 0; i < mData.size(); i++) {
				iv = new NetImageView(mContext);
				iv.setLayoutParams(params);
				iv.setSrc(mData.get(i).picurl);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses mCurrentIndex rather than the loop index, relying on setCurDot to
						// keep it on the shown page.
						Define.BannerInfo info = mData.get(mCurrentIndex);
						if (info != null) {
							String sectorid = info.sectorid;
							String webUrl = info.weburl;
							Map<String, Object> data = new HashMap<String, Object>();
							// Without a sectorid the banner opens its weburl in the web page;
							// otherwise it opens the session page for that sector.
							if (TextUtils.isEmpty(sectorid)) {
								data.put("url", webUrl);
								// 转向网页详情界面 - 没有sectorid
								StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB, data);
							} else {
								// 跳转到指定商品墙界面
								data.put("sessiontype", Define.SessionType.Session_sector);
								data.put("sectorid", sectorid);
								StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_SESSION, data);
							}
						}
					}
				});

				mViews.add(iv);
				// 底下的轮播图标点
				pointView = new ImageView(mContext);
				pointView.setLayoutParams(params);
				pointView.setBackgroundResource(R.drawable.home_selector_top);
				mPointsLayout.addView(pointView);
				mListDots.add(pointView);
			}
			mBannerView.setAdapter(new BannerAdapter(mViews));
			// Reset so the first dot is the selected one.
			mCurrentIndex = 0;
			// A disabled dot draws as selected. An empty data list has no dot to select.
			if (!mListDots.isEmpty()) {
				mListDots.get(mCurrentIndex).setEnabled(false);
			}
		}
	}

	/**
	 * 设置当前view
	 * 
	 * @param position
	 */
	private void setCurView(int position) {
		// Bounds are checked against mData, which holds one entry per page.
		if (position < 0 || position >= mData.size()) {
			return;
		}
		mBannerView.setCurrentItem(position);
	}

	/**
	 * 设置当前的小红点的位置
	 */
	private void setCurDot(int position) {
		// Example: index 0 and position 2 disable dot 2, enable dot 0 and store 2. The same
		// position returns early, so the current dot is never re-enabled.
		if (position < 0 || position > mData.size() - 1 || mCurrentIndex == position) {
			return;
		}
		mListDots.get(position).setEnabled(false);
		mListDots.get(mCurrentIndex).setEnabled(true);
		mCurrentIndex = position;
	}

}
