/*
 * Shows a pull-to-refresh product grid for a keyword search, with the keyword and sort order read
 * from the page helper's stored page info in onCreate. Every load goes through getSearchList,
 * which passes the current page index, keyword and order to the parser helper together with
 * mCallback. mCallback then copies ProductParser's search products into the list the adapter
 * shows. Pull-down and pull-up each start an AsyncTask that only changes mPageIndex and posts
 * message 0 to mHandler, so the request itself is issued from the main thread. Picking an order in
 * the popup resets to page 0 and reloads.
 */
package com.lordetra.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.Define.product;
import com.lordetra.baseFunction.InterfaceDefine.OrderPopupViewCallback;
import com.lordetra.baseFunction.InterfaceDefine.ParserCallback;
import com.lordetra.baseFunction.InterfaceDefine.TitleViewInterface;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.OrderPopupView;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.ProductParser;
import com.lordetra.viewModule.category.ProductGridviewAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 搜索结果页 SearchResultActivity.java
 */
public class SearchResultActivity extends BaseActivity {

	private View mRootView;
	private TitleView mTitleView;

	private PullToRefreshGridView mGridView;
	private OrderPopupView mPopupView;

	/**
	 * Page 0 is the first page; each later page is added to the parser's list, which the callback
	 * shows.
	 */
	private int mPageIndex = 0;
	/**
	 * Stays empty when no page info is stored for this page.
	 */
	private String mKeyword = "";
	/**
	 * Sort order sent with each request; replaced by the value the popup reports.
	 */
	private int mOrder = 0;

	private ProductGridviewAdapter mAdapter;
	/**
	 * Created on the first successful load and then reused; the adapter is built over this same
	 * list.
	 */
	private ArrayList<Define.product> mProductList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(this).inflate(
				R.layout.activity_search_result, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);

		// init must run before the first request so the grid and all callbacks exist when the
		// result arrives.
		init();

		Map<String, Object> pageInfo = StaticFunction
				.getPageHelper().getPageInfo(
						Define.KEY_PAGEID.PAGE_SEARCH_RESULT);
		if (pageInfo != null) {
			// The map must hold an Integer under "order" and a String under "keyword"; the Integer
			// is unboxed into the int field.
			mOrder = (Integer) pageInfo.get("order");
			mKeyword = (String) pageInfo.get("keyword");
		}

		getSearchList();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open sort popup; only when it is hidden does the page helper finish
		// this page, and super.onBackPressed is never called.
		if (mPopupView.isShown()) {
			mPopupView.setVisibility(View.INVISIBLE);
		} else {
			StaticFunction.getPageHelper().finishPage(
					Define.KEY_PAGEID.PAGE_SEARCH_RESULT);
		}
	}

	private void init() {
		mTitleView = (TitleView) mRootView
				.findViewById(R.id.activity_search_result_view_title);
		mGridView = (PullToRefreshGridView) mRootView
				.findViewById(R.id.activity_search_result_gridview);
		mPopupView = (OrderPopupView) mRootView
				.findViewById(R.id.activity_search_result_view_popup);

		mTitleView.setTitleType(Define.TitleType.TYPE_TWO_IMAGE);
		mTitleView.setTitle("商品列表", R.drawable.mine_img_leftarrow,
				R.drawable.sort_img_icon);
		mTitleView.setCallback(mTitleViewInterface);
		mPopupView.setCallback(mPopupCallback);

		// Both pull directions stay enabled here for the life of the page, whatever the last
		// result was.
		mGridView.setMode(Mode.BOTH);
		mGridView
				.setOnRefreshListener(new OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						new RefreshDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						new LoadMoreTask().execute();
					}
				});
	}

	private void getSearchList() {
		// Uses the field values current at call time, so callers set mPageIndex or mOrder first.
		ParserHelper.getParserHelper().getSearchList(mPageIndex, mKeyword,
				mOrder, mCallback);
	}

	private TitleViewInterface mTitleViewInterface = new TitleViewInterface() {

		@Override
		public void clickRightText() {

		}

		@Override
		public void clickRightImage() {
			// The right-hand sort icon opens the order popup.
			mPopupView.setVisibility(View.VISIBLE);
		}

		@Override
		public void clickLeftText() {

		}

		@Override
		public void clickLeftImage() {
			// Routed through onBackPressed so an open popup is closed before the page is left.
			onBackPressed();
		}
	};

	private ParserCallback mCallback = new ParserCallback() {

		@Override
		public void callback(int nFlag) {
			// Stops the pull indicator whatever the outcome.
			mGridView.onRefreshComplete();
			// 2: data loaded successfully
			if (Define.STATE_SUCCESS == nFlag) {
				if (null == mProductList) {
					mProductList = new ArrayList<product>();
				}

				// The parser's list already holds every page loaded so far, so it replaces the
				// shown products.
				mProductList.clear();

				mProductList.addAll(ProductParser.getInstance()
						.getSearchProducts());

				// The adapter is built once; later loads pass the refilled list to update.
				if (null == mAdapter) {
					mAdapter = new ProductGridviewAdapter(
							SearchResultActivity.this, mProductList);
					mGridView.setAdapter(mAdapter);
				} else {
					mAdapter.update(mProductList);
				}
			} else if (mPageIndex > 0) {
				// The page that failed is asked for again by the next pull-up.
				mPageIndex--;
			}
		}
	};

	private OrderPopupViewCallback mPopupCallback = new OrderPopupViewCallback() {

		@Override
		public void click(int nOrder) {
			mOrder = nOrder;
			// A new order starts again from the first page.
			mPageIndex = 0;
			getSearchList();
		}
	};

	/**
	 * Created during field initialisation on the main thread with no Looper given, so
	 * handleMessage runs on the main thread even when the message comes from a task's background
	 * step.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getSearchList();
				break;

			default:
				break;
			}

		};
	};

	private void refreshData() {
		mPageIndex = 0;
		mHandler.sendEmptyMessage(0);
	}

	private void loadMore() {
		// Example: after page 0 has loaded, a pull-up sets 1 and requests page 1; if that fails
		// the callback puts it back to 0.
		mPageIndex++;
		mHandler.sendEmptyMessage(0);
	}

	private class LoadMoreTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			loadMore();
			return null;
		}
	}

	private class RefreshDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			refreshData();
			return null;
		}
	}
}
