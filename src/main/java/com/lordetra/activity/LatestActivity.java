/*
 * Shows a pull-to-refresh product grid whose brand, category and sort choices are read from the
 * shared BrandParser selection and shown in three FilterView headers. Tapping a header opens the
 * filter page with the matching filter type, and onResume then re-reads the selection. A request
 * goes out only when the selection differs from the one last seen. Pull-down and pull-up run
 * AsyncTasks that set or advance the page index and post message 0. The handler then calls
 * getFilterList, and mCallback replaces the grid contents with ProductParser's category data.
 */
package com.lordetra.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.UtilHelper;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.BrandParser;
import com.lordetra.business.entity.ProductParser;
import com.lordetra.viewModule.category.FilterView;
import com.lordetra.viewModule.category.ListViewScrollListener;
import com.lordetra.viewModule.category.ProductGridviewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LatestActivity extends BaseActivity implements View.OnClickListener
{

	public void setCurrentBrand(String brand)
	{
		mBrandFilterView.setData(brand);
	}

	public void setCurrentClassify(String classify)
	{
		mClassifyFilterView.setData(classify);
	}

	public void setCurrentSort(String sort)
	{
		mSortFilterView.setData(sort);
	}

	private View mRootView;
	private TitleView mTitleView;
	private FilterView mBrandFilterView;
	private FilterView mClassifyFilterView;
	private FilterView mSortFilterView;
	private PullToRefreshGridView mGoodsGridView;
	private LinearLayout mFilterLayout;

	private ImageView mSettopImageView;

	/**
	 * Page number passed to getCategoryList: reset to 0 on resume-reload and pull-down,
	 * incremented on pull-up.
	 */
	private int mPageIndex = 0;
	private ProductGridviewAdapter mAdapter;
	/**
	 * Single list instance owned by the adapter; the callback refills it in place rather than
	 * replacing it.
	 */
	private ArrayList<Define.product> mListProduct;

	/**
	 * Last brand, category and sort seen by setFilterInfo, kept to detect a changed selection;
	 * they start empty.
	 */
	private String mBrandName = "";
	private String mFilter = "";
	private String mSort = "";

	/**
	 * Set by setFilterInfo and read straight after it in onResume to choose between fetching and
	 * redisplaying cached data.
	 */
	private boolean mIsNeedReLoad = false;

	private ListViewScrollListener mScrollListener = null;

	/**
	 * Pushes the current selection into the three header views, then compares it with the stored
	 * values to set mIsNeedReLoad before storing the new ones.
	 */
	private void setFilterInfo()
	{
		Define.INFO_TAG brand = (Define.INFO_TAG) BrandParser.getInstance().getSelectFilter(Define.FilterType.FILTER_BRAND);
		setCurrentBrand(brand.name);
		String filter = (String) BrandParser.getInstance().getSelectFilter(Define.FilterType.FILTER_FILTER);
		setCurrentClassify(filter);
		String sort = (String) BrandParser.getInstance().getSelectFilter(Define.FilterType.FILTER_SORT);
		setCurrentSort(sort);

		// Comparison ignores case, so a selection differing only in letter case counts as
		// unchanged; on the first resume the stored values are empty, so a non-empty selection
		// forces a load.
		if (brand.name.equalsIgnoreCase(mBrandName)
				&& filter.equalsIgnoreCase(mFilter)
				&& sort.equalsIgnoreCase(mSort))
		{
			mIsNeedReLoad = false;
		} else
		{
			mIsNeedReLoad = true;
		}

		mBrandName = brand.name;
		mFilter = filter;
		mSort = sort;

	}

	/**
	 * Turns the current selection into request parameters: sort as a position in filter_sort_item,
	 * category id and brand id as strings, empty meaning no restriction.
	 */
	private void getFilterList(int index)
	{
		Define.INFO_TAG brand = (Define.INFO_TAG) BrandParser.getInstance().getSelectFilter(Define.FilterType.FILTER_BRAND);
		String filter = (String) BrandParser.getInstance().getSelectFilter(Define.FilterType.FILTER_FILTER);
		String sort = (String) BrandParser.getInstance().getSelectFilter(Define.FilterType.FILTER_SORT);
		String[] sortList = getResources().getStringArray(R.array.filter_sort_item);
		// 排序方式取所选项在排序列表中的下标
		int sortIndex = 0;
		// Falls back to 0 when no entry matches; with a sort equal to the third array entry,
		// sortIndex becomes 2.
		for (int i = 0; i < sortList.length; i++)
		{
			if (sortList[i].equalsIgnoreCase(sort))
			{
				sortIndex = i;
				break;
			}
		}
		String category = "";
		// The all-categories label maps to an empty category; any other label is looked up through
		// UtilHelper.getCategoryId.
		if (!"全部分类".equalsIgnoreCase(filter))
		{
			category = UtilHelper.getCategoryId(filter);
		}
		String brandid = "";
		// Likewise the all-brands label sends an empty brand id instead of brand.id.
		if (!"全部品牌".equalsIgnoreCase(brand.name))
		{
			brandid = brand.id;
		}
		if (TextUtils.isEmpty(category) && TextUtils.isEmpty(brandid))
		{

		}

		// The result is not returned here; it arrives later through mCallback.
		ParserHelper.getParserHelper().getCategoryList(index, category,
				brandid, sortIndex, mCallback);
	}

	/**
	 * Handles both network results and the direct call from onResume when nothing changed.
	 */
	private InterfaceDefine.ParserCallback mCallback = new InterfaceDefine.ParserCallback()
	{

		@Override
		public void callback(int eventId)
		{
			// Runs before the status check so the pull indicator stops even on failure.
			mGoodsGridView.onRefreshComplete();
			if (Define.STATE_SUCCESS == eventId)
			{
				if (null == mListProduct)
				{
					mListProduct = new ArrayList<Define.product>();
				}
				// Clears before adding, so each result replaces the grid contents rather than
				// appending to them.
				mListProduct.clear();
				mListProduct.addAll(ProductParser.getInstance()
						.getCategoryData());
				// The adapter is built on the first success and only updated afterwards; onDestroy
				// sets it back to null.
				if (mAdapter == null)
				{
					mAdapter = new ProductGridviewAdapter(LatestActivity.this,
							mListProduct);
					mGoodsGridView.setAdapter(mAdapter);
				} else
				{
					mAdapter.update(mListProduct);
				}

			}

		}
	};

	/**
	 * Message 0 is the only handled code; it fetches whatever page mPageIndex holds when the
	 * message is processed.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				getFilterList(mPageIndex);
				break;
			default:
				break;
			}
		}
	};

	private InterfaceDefine.TitleViewInterface mTitleViewInterface = new InterfaceDefine.TitleViewInterface()
	{

		@Override
		public void clickRightText()
		{

		}

		@Override
		public void clickRightImage()
		{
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

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(this).inflate(R.layout.activity_latest,
				null);
		// Rescales the inflated view tree before it is attached as content.
		ScreenAdapterHelper.getInstance(
				GeneralHelper.getApplicationContext()).deepRelayout(mRootView);
		setContentView(mRootView);
		init();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Resets the shared filter selection when this screen is destroyed.
		BrandParser.getInstance().clear();
		mAdapter = null;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setFilterInfo();
		// A changed selection restarts from page 0; otherwise the grid is rebuilt from the data
		// ProductParser already holds.
		if (mIsNeedReLoad)
		{
			mPageIndex = 0;

			getFilterList(mPageIndex);
		} else
		{
			mCallback.callback(Define.STATE_SUCCESS);
		}

	}

	@Override
	public void onBackPressed()
	{
		StaticFunction.getPageHelper().finishPage(
				Define.KEY_PAGEID.PAGE_LATEST);
	}

	private void init()
	{
		mTitleView = (TitleView) mRootView
				.findViewById(R.id.activity_latest_view_title);
		mGoodsGridView = (PullToRefreshGridView) mRootView
				.findViewById(R.id.activity_latest_gridview);
		mBrandFilterView = (FilterView) mRootView
				.findViewById(R.id.activity_latest_view_brand);
		mClassifyFilterView = (FilterView) mRootView
				.findViewById(R.id.activity_latest_view_classify);
		mSortFilterView = (FilterView) mRootView
				.findViewById(R.id.activity_latest_view_sort);
		mFilterLayout = (LinearLayout) mRootView
				.findViewById(R.id.activity_latest_layout_filter);
		mSettopImageView = (ImageView) mRootView
				.findViewById(R.id.activity_latest_img_settop);

		mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
		mTitleView.setTitle(getString(R.string.category_text_filter_new));
		mTitleView.setCallback(mTitleViewInterface);
		mBrandFilterView.setOnClickListener(this);
		mSortFilterView.setOnClickListener(this);
		mClassifyFilterView.setOnClickListener(this);
		mSettopImageView.setOnClickListener(this);

		// BOTH enables pull-down refresh and pull-up load-more on the same grid.
		mGoodsGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGoodsGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
				{

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView)
					{
						new RefreshDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView)
					{
						new LoadMoreTask().execute();
					}
				});

		if (null == mScrollListener)
		{
			// The listener receives the scroll-to-top image to control; it is created once and
			// reused.
			mScrollListener = new ListViewScrollListener(mSettopImageView, 6);
		}
		mGoodsGridView.setOnScrollListener(mScrollListener);

		// Presets the sort selection to the title string, so the first setFilterInfo reads it back
		// as the current sort.
		BrandParser.getInstance().setFilter(
				Define.FilterType.FILTER_SORT,
				getString(R.string.category_text_filter_new));
	}

	/**
	 * Only changes mPageIndex and posts to mHandler; the actual request starts from the handler.
	 */
	private class LoadMoreTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			loadMore();
			return null;
		}
	}

	private class RefreshDataTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			refreshData();
			return null;
		}
	}

	private void refreshData()
	{
		// Pull-down always returns to the first page.
		mPageIndex = 0;
		mHandler.sendEmptyMessage(0);
	}

	private void loadMore()
	{
		// Pull-up asks for the next page; the callback still replaces the list with whatever
		// ProductParser returns.
		mPageIndex++;
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();

		switch (viewId)
		{
		case R.id.activity_latest_view_brand:
		{
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("type", Define.FilterType.FILTER_BRAND);
			StaticFunction.getPageHelper().jumpPage(
					Define.KEY_PAGEID.PAGE_FILTER, param);
		}
			break;
		case R.id.activity_latest_view_classify:
		{
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("type", Define.FilterType.FILTER_FILTER);
			StaticFunction.getPageHelper().jumpPage(
					Define.KEY_PAGEID.PAGE_FILTER, param);
		}

			break;
		case R.id.activity_latest_view_sort:
		{
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("type", Define.FilterType.FILTER_SORT);
			StaticFunction.getPageHelper().jumpPage(
					Define.KEY_PAGEID.PAGE_FILTER, param);
		}

			break;
		case R.id.activity_latest_img_settop:
			// Scrolls the inner GridView back to its first item.
			mGoodsGridView.getRefreshableView().setSelection(0);
			break;
		default:
			break;
		}
	}
}
