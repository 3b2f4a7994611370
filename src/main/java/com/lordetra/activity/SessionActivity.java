/*
 * Shows a pull-to-refresh grid of products for one of three session types, which onCreate reads
 * with a sector id from the page helper's page info. getSectorList picks the request by type: the
 * new-release list, or a sector list, where the hurry-to-sell type always uses a fixed sector id.
 * mParserCallback reads the matching list and has-more value from ProductParser, refreshes the
 * grid, and allows pull-up only while more pages are reported. Gestures run AsyncTasks that change
 * mPageIndex and post message 0 to mHandler, which sends the request again on the main thread.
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
import com.lordetra.baseFunction.InterfaceDefine.ParserCallback;
import com.lordetra.baseFunction.InterfaceDefine.TitleViewInterface;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.ProductParser;
import com.lordetra.viewModule.category.ProductGridviewAdapter;

import java.util.ArrayList;
import java.util.Map;

public class SessionActivity extends BaseActivity {
	private View mRootView;

	private TitleView mTitleView;
	private PullToRefreshGridView mGridView;
	/**
	 * Selects both the request in getSectorList and the parser data read in mParserCallback, so
	 * the two switches must stay in step.
	 */
	private int mSessionType;
	/**
	 * Not used for the latest type and overwritten for the hurry-to-sell type.
	 */
	private String mSectorid;

	private ArrayList<product> mlistProduct;
	private int mPageIndex = 0;

	private ParserCallback mParserCallback = new ParserCallback() {

		@Override
		public void callback(int nFlag) {
			mGridView.onRefreshComplete();

			// 2: data loaded successfully
			if (Define.STATE_SUCCESS == nFlag) {
				ArrayList<product> listproduct = null;

				int nHasMore = 0;
				// Hurry-to-sell reads the sector getters because getSectorList loads it as a
				// sector request.
				switch (mSessionType) {

				case Define.SessionType.Session_latest:
					nHasMore = ProductParser.getInstance().getNewReleaseHasMore();
					listproduct = ProductParser.getInstance().getNewReleaseData();
					break;
					
				case Define.SessionType.Session_sector:
					nHasMore = ProductParser.getInstance().getSectorHasMore();
					listproduct = ProductParser.getInstance().getSectorInfo();
					break;

				case Define.SessionType.Session_hurrytosell:
					nHasMore = ProductParser.getInstance().getSectorHasMore();
					listproduct = ProductParser.getInstance().getSectorInfo();
					break;

				default:
					break;
				}

				if (null == mlistProduct) {
					mlistProduct = new ArrayList<product>();
				}

				// The parser's list already holds every page loaded so far, so it replaces the
				// shown products.
				mlistProduct.clear();

				mlistProduct.addAll(listproduct);

				if (null == mAdapter) {
					mAdapter = new ProductGridviewAdapter(getApplicationContext(), mlistProduct);
					mGridView.setAdapter(mAdapter);
				} else {
					mAdapter.update(mlistProduct);
				}

				// Zero means no further page, so pull-up is turned off until a later result
				// reports more; for example, a refresh to page 0 that reports more turns both
				// directions on again.
				if (nHasMore == 0) {
					mGridView.setMode(Mode.PULL_DOWN_TO_REFRESH);
				} else {
					mGridView.setMode(Mode.BOTH);
				}
			} else if (mPageIndex > 0) {
				// The page that failed is asked for again by the next pull-up.
				mPageIndex--;
			}
		}
	};

	private ProductGridviewAdapter mAdapter;

	private TitleViewInterface mCallback = new TitleViewInterface() {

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
			// The back arrow finishes this page through the page helper.
			StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_SESSION);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(this).inflate(R.layout.activity_session, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);

		init();

		Map<String, Object> mapSession = StaticFunction.getPageHelper().getPageInfo(
				Define.KEY_PAGEID.PAGE_SESSION);
		if (null != mapSession) {

			// The map must hold an Integer under "sessiontype" and a String under "sectorid".
			mSessionType = (Integer) mapSession.get("sessiontype");
			mSectorid = (String) mapSession.get("sectorid");

		}

		// The first load asks for page 0 of whichever list the session type selects.
		getSectorList();
	}

	private void getSectorList() {
		switch (mSessionType) {

		case Define.SessionType.Session_hurrytosell:
			// Set on every call, so a sector id from the page info is never used for this type.
			mSectorid = "38";
			ParserHelper.getParserHelper().getSectorList(mPageIndex, mSectorid, mParserCallback);
			break;

		case Define.SessionType.Session_sector:
			ParserHelper.getParserHelper().getSectorList(mPageIndex, mSectorid, mParserCallback);
			break;
		
		case Define.SessionType.Session_latest:
			ParserHelper.getParserHelper().getNewReleaseList(mPageIndex, mParserCallback);
			break;

		default:
			break;
		}
	}

	private void init() {
		mTitleView = (TitleView) mRootView.findViewById(R.id.activity_session_titleview);
		mGridView = (PullToRefreshGridView) mRootView.findViewById(R.id.activity_session_gridview);

		mTitleView.setTitle(getString(R.string.session_title));
		mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
		mTitleView.setCallback(mCallback);

		int space = ScreenAdapterHelper.getResizedValue(30);
		mGridView.getRefreshableView().setVerticalSpacing(space);
		mGridView.getRefreshableView().setHorizontalSpacing(space);

		// Starts with both directions; each successful result may narrow this to pull-down only.
		mGridView.setMode(Mode.BOTH);
		mGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				new RefreshDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				new LoadMoreTask().execute();
			}
		});
	}

	/**
	 * Bound to the main thread's looper because it is created while the activity is built, so the
	 * request leaves from the main thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getSectorList();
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
		// Example: with page 2 shown, a pull-up requests page 3; if that fails the callback steps
		// back to 2 so the next pull-up asks for page 3 again.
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
