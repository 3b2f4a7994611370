/*
 * Shows a product grid filtered by the brand, category and sort chosen on a separate filter page,
 * with a search box that opens a result page. The selections live in the BrandParser singleton:
 * clicking a filter view opens the filter page, and onResume reads the choice back, shows it on
 * the three filter views and compares it with the last values used. A change reloads page 0
 * through getFilterList, which turns the names into ids and a numeric sort order before calling
 * ParserHelper.getCategoryList. Otherwise the cached ProductParser data is redrawn. Pull gestures
 * set mPageIndex in an AsyncTask and post message 0 to mHandler, which issues the request.
 * onDestroyView clears the selections and remembered values so the next view reloads.
 */
package com.lordetra.fragment.mainPage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.lordetra.business.entity.BrandParser;
import com.lordetra.business.entity.ProductParser;
import com.lordetra.viewModule.category.FilterView;
import com.lordetra.viewModule.category.ListViewScrollListener;
import com.lordetra.viewModule.category.ProductGridviewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索 分类
 */
public class CategoryFragment extends Fragment implements View.OnClickListener {

    private View mRootView;
    private PullToRefreshGridView mGoodsGridView;
    private FilterView mBrandFilterView;
    private FilterView mClassifyFilterView;
    private FilterView mSortFilterView;
    private RelativeLayout mSearchLayout;
    private EditText mSearchEditText;
    private TextView mSearchTextView;
    private ImageView mSettopImageView;
    private LinearLayout mFilterLayout;

    /**
     * Copy of ProductParser's category data shown by the adapter, replaced on each successful
     * callback.
     */
    private ArrayList<Define.product> mListProduct;
    private ProductGridviewAdapter mAdapter;

    /**
     * Page number for the next request: 0 on refresh or changed filters, one higher on each
     * pull-up.
     */
    private int mPageIndex = 0;
    //当前搜索条件
    private String mBrandName = "";
    private String mFilter = "";
    private String mSort = "";
    //搜索条件是否改变了
    private boolean mIsNeedReLoad = false;

    /**
     * Created once per view. onDestroyView drops it, so init() builds one for the new grid and its
     * back-to-top button.
     */
    private ListViewScrollListener mScrollListener = null;

    //获取数据回调
    private InterfaceDefine.ParserCallback mCallback = new InterfaceDefine.ParserCallback() {
        // Shared by network responses and the replay in onResume; the indicator stops first, so a
        // failure only ends the pull animation.
        @Override
        public void callback(int error) {
            mGoodsGridView.onRefreshComplete();
            if (Define.STATE_SUCCESS == error) {
                if (mListProduct == null) {
                    mListProduct = new ArrayList<>();
                }
                mListProduct.clear();
                // The grid shows exactly what ProductParser holds, so whether pull-up keeps
                // earlier pages depends on that parser.
                mListProduct.addAll(ProductParser.getInstance().getCategoryData());
                if (mAdapter == null) {
                    mAdapter = new ProductGridviewAdapter(getActivity(), mListProduct);
                    mGoodsGridView.setAdapter(mAdapter);
                } else {
                    mAdapter.update(mListProduct);
                }
            }
        }
    };

    /**
     * Message 0 triggers getFilterList with the current page; other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getFilterList(mPageIndex);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_category, null);
        ScreenAdapterHelper.getInstance(GeneralHelper.getApplicationContext()).deepRelayout(mRootView);
        init();
        return mRootView;
    }

    /**
     * Runs after returning from the filter or result page, so the keyboard is hidden and the
     * chosen filters are read back here.
     */
    @Override
    public void onResume() {
        super.onResume();
        //当页面进入时关闭键盘
        mSearchEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
        //判断筛选条件是否改变，改变后重新获取数据
        setFilterInfo();
        // A changed filter must restart at page 0, since the old page number belongs to the old
        // result set.
        if (mIsNeedReLoad) {
            mPageIndex = 0;
            getFilterList(mPageIndex);
        } else {
            //条件未变时用已有数据刷新列表
            mCallback.callback(Define.STATE_SUCCESS);
        }
    }

    /**
     * Clears the shared selections so a new view starts from the parser's defaults instead of old
     * choices.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //再次进入必须重新获取数据
        BrandParser.getInstance().clear();
        // With the remembered values empty, setFilterInfo on the next view counts the conditions
        // as changed unless every selection is itself empty.
        mBrandName = mFilter = mSort = "";
        // Dropping the adapter forces the callback to attach a fresh one to the next grid view,
        // and dropping the listener makes init() build one for the next back-to-top button.
        mAdapter = null;
        mScrollListener = null;
    }

    /*
    设置品牌,分类的选择
    */
    public void setCurrentBrand(String brand) {
        // Only updates the text on the filter view; the selection itself stays in BrandParser.
        mBrandFilterView.setData(brand);
    }

    public void setCurrentClassify(String classify) {
        mClassifyFilterView.setData(classify);
    }

    public void setCurrentSort(String sort) {
        mSortFilterView.setData(sort);
    }

    /*
    设置筛选条件的值
     */
    private void setFilterInfo() {
        // Reads the three selections, updates their views, sets mIsNeedReLoad and then stores them
        // as the values for the next comparison.
        Define.INFO_TAG info = (Define.INFO_TAG) BrandParser.getInstance().getSelectFilter(Define.FilterType.FILTER_BRAND);
        setCurrentBrand(info.name);
        String classify = (String) BrandParser.getInstance().getSelectFilter(Define.FilterType.FILTER_FILTER);
        setCurrentClassify(classify);
        String sort = (String) BrandParser.getInstance().getSelectFilter(Define.FilterType.FILTER_SORT);
        setCurrentSort(sort);
        //判定筛选条件是否改变
        if (info.name.equalsIgnoreCase(mBrandName) && classify.equalsIgnoreCase(mFilter) && sort.equalsIgnoreCase(mSort)) { //全部相等时只要重新赋值即可
            mIsNeedReLoad = false;
        } else {
            mIsNeedReLoad = true;
        }
        mBrandName = info.name;
        mFilter = classify;
        mSort = sort;
    }

    /*
    筛选后重新获取数据列表
     */
    private void getFilterList(int pagerIndex) {
        // Reads the selections from BrandParser again rather than the remembered fields, so the
        // request uses whatever is selected at the moment it runs.
        Define.INFO_TAG brand = (Define.INFO_TAG) BrandParser.getInstance().getSelectFilter(Define.FilterType.FILTER_BRAND);
        String classify = (String) BrandParser.getInstance().getSelectFilter(Define.FilterType.FILTER_FILTER);
        String sort = (String) BrandParser.getInstance().getSelectFilter(Define.FilterType.FILTER_SORT);
        String[] sortList = getResources().getStringArray(R.array.filter_sort_item);
        // The sort label's index in R.array.filter_sort_item is the order sent; if it matches the
        // third entry, order is 2, and a label that matches nothing gives 0.
        int order = 0; //服务器端排序为数字型
        for (int i = 0; i < sortList.length; i++) {
            if (sortList[i].equalsIgnoreCase(sort)) {
                order = i;
                break;
            }
        }
        //使用ID做筛选，而不是使用名称
        String cateId = "";
        // The fixed label for all categories gives an empty id; any other name is mapped to its id
        // through UtilHelper.
        if (!"全部分类".equalsIgnoreCase(classify)) {
            cateId = UtilHelper.getCategoryId(classify);
        }
        String brandId = "";
        // Likewise the fixed label for all brands leaves the brand id empty; otherwise the
        // selected brand's id is used.
        if (!"全部品牌".equalsIgnoreCase(brand.name)) {
            brandId = brand.id;
        }

        if (TextUtils.isEmpty(cateId) && TextUtils.isEmpty(brandId)) {
        }
        // The result reaches mCallback, which reads ProductParser's category data.
        ParserHelper.getParserHelper().getCategoryList(pagerIndex, cateId, brandId, order, mCallback);
    }

    //跳转搜索结果页面
    private void goToResultPage() {
        // Sorting label is mapped to the same numeric order as in getFilterList; brand and
        // category selections are not passed to the result page.
        String order = (String) BrandParser.getInstance().getSelectFilter(Define.FilterType.FILTER_SORT);
        String[] sortList = getResources().getStringArray(R.array.filter_sort_item);
        int orderInt = 0; //服务器端排序为数字型
        for (int i = 0; i < sortList.length; i++) {
            if (sortList[i].equalsIgnoreCase(order)) {
                orderInt = i;
                break;
            }
        }
        // Typed text is passed as it is, even when empty.
        String keyword = mSearchEditText.getText().toString();
        Map<String, Object> data = new HashMap<>();
        data.put("order", orderInt);
        data.put("keyword", keyword);
        //关闭键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
        StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_SEARCH_RESULT, data);
    }

    //init view and init listener
    private void init() {
        mGoodsGridView = (PullToRefreshGridView) mRootView.findViewById(R.id.fragment_category_gridview);
        mBrandFilterView = (FilterView) mRootView.findViewById(R.id.fragment_category_view_brand);
        mClassifyFilterView = (FilterView) mRootView.findViewById(R.id.fragment_category_view_classify);
        mSortFilterView = (FilterView) mRootView.findViewById(R.id.fragment_category_view_sort);
        mSearchLayout = (RelativeLayout) mRootView.findViewById(R.id.fragment_category_layout_search);
        mSearchEditText = (EditText) mRootView.findViewById(R.id.fragment_category_edit_search);
        mSearchTextView = (TextView) mRootView.findViewById(R.id.fragment_category_btn_confirm);
        mFilterLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_category_layout_filter);
        mSettopImageView = (ImageView) mRootView.findViewById(R.id.fragment_category_img_settop);

        mBrandFilterView.setOnClickListener(this);
        mSortFilterView.setOnClickListener(this);
        mClassifyFilterView.setOnClickListener(this);
        mSearchTextView.setOnClickListener(this);
        mSettopImageView.setOnClickListener(this);

        // BOTH enables pull-down (page 0) and pull-up (next page).
        mGoodsGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mGoodsGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                //此方法在UI线程中执行
                new RefreshDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                //此方法在UI线程中执行
                new LoadMoreTask().execute();
            }
        });

        // Null after onDestroyView, so a recreated view gets a listener of its own button.
        if (mScrollListener == null) {
            mScrollListener = new ListViewScrollListener(mSettopImageView, 6);
        }
        mGoodsGridView.setOnScrollListener(mScrollListener);
    }

    private void refreshData() {
        mPageIndex = 0;
        mHandler.sendEmptyMessage(0);
    }

    private void loadMore() {
        // Pages are counted locally here, so each pull-up asks for the page after the last
        // requested one, whether or not that request succeeded.
        mPageIndex++;
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Each of the three filter views hides the keyboard and opens the filter page with its filter
     * type; the choice comes back through BrandParser on the next onResume.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.fragment_category_view_brand:
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
                Map<String, Object> data = new HashMap<>();
                data.put("type", Define.FilterType.FILTER_BRAND);
                StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_FILTER, data);
                break;
            case R.id.fragment_category_view_classify:
                imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
                data = new HashMap<>();
                data.put("type", Define.FilterType.FILTER_FILTER);
                StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_FILTER, data);
                break;
            case R.id.fragment_category_view_sort:
                imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
                data = new HashMap<>();
                data.put("type", Define.FilterType.FILTER_SORT);
                StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_FILTER, data);
                break;
            case R.id.fragment_category_btn_confirm:
                goToResultPage();
                break;
            case R.id.fragment_category_img_settop:
                // Jumps the grid back to its first item.
                mGoodsGridView.getRefreshableView().setSelection(0);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新任务
     */
    private class RefreshDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            refreshData();
            return null;
        }
    }

    private class LoadMoreTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on a worker thread and only changes the page and posts a message, so the request
         * starts on the handler's thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            loadMore();
            return null;
        }
    }
}
