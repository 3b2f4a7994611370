package com.lordetra.activity.category;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetra.activity.BaseActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.BrandParser;
import com.lordetra.viewModule.category.FilterItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 筛选页面. Page info "type" (Define.FilterType) picks the list: 0 the brands from the server,
 * narrowed by the search box, 1 the categories, 2 the sort orders. A tap stores the choice in
 * BrandParser's slot of that type and closes the page; the opener reads it on resume.
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener {
	private View mRootView;
	private TitleView mTitleView;
	private RelativeLayout mTopLayout;
	private EditText mSearchEditText;
	private TextView mCancelTextView;
	private ListView mListView;

	/**
	 * Kept as is when the page has no info map, so the page then lists brands.
	 */
	private int mType = Define.FilterType.FILTER_BRAND;
	/**
	 * INFO_TAGs for the brand list, Strings for the other two, as BrandParser.setFilter expects.
	 */
	private List<Object> mItemList = new ArrayList<Object>();
	/**
	 * One adapter for the page's life. It reads mItemList directly, so once the list is on screen
	 * every change to it must be followed by notifyDataSetChanged.
	 */
	private FilterListAdapter mAdapter = new FilterListAdapter();

	private InterfaceDefine.ParserCallback mBrandCallback = new InterfaceDefine.ParserCallback() {

		@Override
		public void callback(int error) {
			// A failed search keeps the brands shown before it.
			if (Define.STATE_SUCCESS == error) {
				mItemList.clear();
				// The "all brands" entry comes first and has no id, which the product lists read
				// as no brand filter.
				Define.INFO_TAG allBrand = new Define.INFO_TAG();
				allBrand.clear();
				allBrand.name = getString(R.string.filter_all_brand);
				mItemList.add(allBrand);
				Define.INFO_TAGLIST tagList = BrandParser.getInstance().getTagList();
				if (null != tagList && null != tagList.tags) {
					mItemList.addAll(tagList.tags);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};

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

	/**
	 * Every change of the search text asks the server again; only the newest answer is used.
	 */
	private TextWatcher mSearchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			ParserHelper.getParserHelper().requestBrandList(s.toString(), mBrandCallback);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(this).inflate(R.layout.activity_filter, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);

		// A present map must hold an Integer under "type"; without it the page lists brands.
		Map<String, Object> pageInfo = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_FILTER);
		if (null != pageInfo) {
			mType = (Integer) pageInfo.get("type");
		}

		// init branches on mType for the title, the search bar and the items, so it has to run
		// after the type is read.
		init();
	}

	@Override
	public void onBackPressed() {
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_FILTER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_filter_btn_cancel:
			// Emptying the box also triggers the watcher, which lists every brand again.
			mSearchEditText.setText("");
			break;
		default:
			break;
		}
	}

	private void init() {
		mTitleView = (TitleView) mRootView.findViewById(R.id.activity_filter_view_title);
		mTopLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_filter_layout_top);
		mSearchEditText = (EditText) mRootView.findViewById(R.id.activity_filter_edit_search);
		mCancelTextView = (TextView) mRootView.findViewById(R.id.activity_filter_btn_cancel);
		mListView = (ListView) mRootView.findViewById(R.id.activity_filter_list);

		mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
		mTitleView.setCallback(mTitleViewInterface);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The choice is stored before the page closes, so it is already in place when the
				// opener resumes.
				BrandParser.getInstance().setFilter(mType, mItemList.get(position));
				onBackPressed();
			}
		});

		// An unknown type sets no title and leaves the list empty.
		switch (mType) {
		case Define.FilterType.FILTER_BRAND:
			mTitleView.setTitle(getString(R.string.category_text_filter_allbrand));
			mCancelTextView.setOnClickListener(this);
			// Only the brand page wires the cancel button and the search watcher; the other pages
			// hide the search bar and leave it unwired.
			mSearchEditText.addTextChangedListener(mSearchTextWatcher);
			// The empty query asks for every brand. The list stays empty until that answer
			// arrives.
			ParserHelper.getParserHelper().requestBrandList("", mBrandCallback);
			break;
		case Define.FilterType.FILTER_FILTER:
			// Only brands can be searched, so the search bar is hidden for the fixed lists.
			mTitleView.setTitle(getString(R.string.filter_filter_title));
			mTopLayout.setVisibility(View.GONE);
			// Filled inside onCreate, before the list is first laid out, so no
			// notifyDataSetChanged is needed here.
			mItemList.addAll(Arrays.asList(getResources().getStringArray(R.array.filter_filter_item)));
			break;
		case Define.FilterType.FILTER_SORT:
			mTitleView.setTitle(getString(R.string.filter_sort_title));
			mTopLayout.setVisibility(View.GONE);
			mItemList.addAll(Arrays.asList(getResources().getStringArray(R.array.filter_sort_item)));
			break;
		default:
			break;
		}
	}

	/**
	 * One FilterItemView per entry, in the mode of the page's type.
	 */
	private class FilterListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since entries carry no stable id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FilterItemView itemView = new FilterItemView(FilterActivity.this);
			// The view gets the type so it can render the entry as a brand tag or as a plain
			// string.
			itemView.setData(mItemList.get(position), mType);
			return itemView;
		}
	}
}
