/*
 * Shows the starred products in a pull-to-refresh grid and reloads page 0 whenever the page
 * resumes. Pulling down resets the page index to 0, and pulling up advances it by one. Both pulls
 * run in an AsyncTask that only changes the index and posts message 0 to mHandler, which sends the
 * request from the main thread. Each result stops the pull indicator, and a success hands the
 * parser's full wish list to the adapter and decides whether pull-up stays available.
 */
package com.lordetra.activity.mine;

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
import com.lordetra.activity.BaseActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine.ParserCallback;
import com.lordetra.baseFunction.InterfaceDefine.TitleViewInterface;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.ProductParser;
import com.lordetra.viewModule.category.ProductGridviewAdapter;

/**
 * 心意单: the products the user starred, as a paged grid.
 */
public class MyWishActivity extends BaseActivity {
	private View mRootView;

	private TitleView mTitleView;
	private PullToRefreshGridView mGridView;

	private ProductGridviewAdapter mAdapter;
	/**
	 * The page asked for by the next request: 0 on resume and on pull-down, one more on each
	 * pull-up.
	 */
	private int mPageIndex = 0;

	private ParserCallback mParserCallback = new ParserCallback() {

		@Override
		public void callback(int nFlag) {
			// Called for every result code, so a failed request still ends the pull animation and
			// leaves the grid as it was.
			mGridView.onRefreshComplete();

			// 2: data loaded successfully
			if (Define.STATE_SUCCESS == nFlag) {
				// The parser keeps every page loaded since page 0, so the grid shows its whole
				// list rather than appending the page again.
				if (null == mAdapter) {
					// The adapter is made on the first success only. Later results go through
					// update with the same parser list.
					mAdapter = new ProductGridviewAdapter(getApplicationContext(), ProductParser.getInstance().getWishData());
					mGridView.setAdapter(mAdapter);
				} else {
					mAdapter.update(ProductParser.getInstance().getWishData());
				}

				// A has-more value of 0 leaves only pull-down; any other value turns pull-up back
				// on.
				if (ProductParser.getInstance().getWishHasMore() == 0) {
					mGridView.setMode(Mode.PULL_DOWN_TO_REFRESH);
				} else {
					mGridView.setMode(Mode.BOTH);
				}
			}
		}
	};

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
			onBackPressed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(this).inflate(R.layout.activity_my_wish, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);

		init();
	}

	/**
	 * Reloads from page 0 each time the page shows, so a product starred or unstarred on its
	 * detail page is reflected on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mPageIndex = 0;
		getWishList();
	}

	@Override
	public void onBackPressed() {
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_WISH_LIST);
	}

	private void getWishList() {
		ParserHelper.getParserHelper().getLikeList(mPageIndex, mParserCallback);
	}

	private void init() {
		mTitleView = (TitleView) mRootView.findViewById(R.id.activity_my_wish_titleview);
		mGridView = (PullToRefreshGridView) mRootView.findViewById(R.id.activity_my_wish_gridview);

		mTitleView.setTitle(getString(R.string.mine_text_wish_title));
		mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
		mTitleView.setCallback(mCallback);

		// 30 is scaled by ScreenAdapterHelper for this screen, and the result is used for both the
		// row and the column gaps.
		int space = ScreenAdapterHelper.getResizedValue(30);
		mGridView.getRefreshableView().setVerticalSpacing(space);
		mGridView.getRefreshableView().setHorizontalSpacing(space);

		// Both pulls are allowed until the first result says whether more pages exist.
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
	 * Created as a field on the main thread, so message 0 makes getWishList run there, whichever
	 * thread sent it.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getWishList();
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
