/*
 * Shows the appraisal list in a pull-to-refresh list and manages the title bar around it. Data is
 * requested through ParserHelper.requestValidateList with the current page cursor, and the result
 * is read back from the ValidateParser singleton inside mValidateListCB. That callback rebuilds
 * mListData, putting a divider row between entries, then feeds it to the adapter. Pull gestures
 * start an AsyncTask that only sets mPageIndex and posts message 0 to mHandler, so the request
 * itself starts on the handler's thread. onResume redraws from data the parser already holds, or
 * requests the list if there is none.
 */
package com.lordetra.fragment.mainPage;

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
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.ValidateParser;
import com.lordetra.baseView.CategorySelectorView;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.UserParser;
import com.lordetra.viewModule.authenticate.AppraiseListAdapter;
import com.lordetra.viewModule.category.ListViewScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 鉴定页面
 *
 */
public class AppraiseFragment extends Fragment {

    private View mRootView;
    private TitleView mTitleView;
    private PullToRefreshListView mListView;
    /**
     * Cursor sent with each list request: 0 for the first page, otherwise the next cursor the
     * parser reports.
     */
    private int mPageIndex;
    private CategorySelectorView mCategorySelectorView;
    private ImageView mSetTopImageView;
    /**
     * Rows given to the adapter: appraisal entries with divider rows between them, rebuilt on
     * every successful callback.
     */
    private ArrayList<Define.HomeListItemInfo> mListData;
    private AppraiseListAdapter mAdapter;

    //点击提问 的回调
    private InterfaceDefine.CategorySelectorShowCallback mCategorySelectorShowCallback;

    //titlebar 点击回调
    private InterfaceDefine.TitleViewInterface mTitleCallback = new InterfaceDefine.TitleViewInterface() {
        @Override
        public void clickRightImage() {

        }

        // Opens the in-app web page with a fixed title and the URL from resources.
        @Override
        public void clickLeftText() {
            Map<String, Object> data = new HashMap<>();
            data.put("title", "鉴定必读");
            data.put("url", getString(R.string.url_authen_left));
            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB, data);
        }

        @Override
        public void clickLeftImage() {

        }

        // Asking a question needs a user: an empty user id sends the user to login, otherwise the
        // host's selector callback runs if one was set.
        @Override
        public void clickRightText() {
            String userId = UserParser.getInstance().getUserId();
            if (TextUtils.isEmpty(userId)) {
                StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_LOGIN_MAIN, null);
            } else {
                if (mCategorySelectorShowCallback != null) {
                    mCategorySelectorShowCallback.showCategorySelectorView();
                }
            }
        }
    };

    /**
     * Runs for real responses and also for the replay in onResume, so it must rebuild from the
     * parser's current list rather than append to the old rows.
     */
    private InterfaceDefine.ParserCallback mValidateListCB = new InterfaceDefine.ParserCallback() {
        @Override
        public void callback(int error) {
            //刷新完成
            mListView.onRefreshComplete();
            // The refresh indicator is stopped before this check, so a failed request still ends
            // the pull animation but leaves the old rows shown.
            if (Define.STATE_SUCCESS == error) {
                ArrayList<Define.ValidateInfo> dataList = ValidateParser.getInstance().getValidateList();
                int count = dataList.size();
                if (mListData == null) {
                    mListData = new ArrayList<>();
                }
                // The whole list is replaced by what ValidateParser now holds, so earlier rows
                // stay only if the parser still keeps them.
                mListData.clear();

                //列表数据处理，条目之间插入分隔线
                for (int i = 0; i < count; i++) {
                    Define.HomeListItemInfo itemInfo = new Define.HomeListItemInfo();
                    itemInfo.itemData = dataList.get(i);
                    itemInfo.itemType = Define.HomeListItemType.TYPE_APPRAISE_ITEM;
                    mListData.add(itemInfo);
                    // No divider after the last entry: 3 entries give item, divider, item,
                    // divider, item, which is 5 rows; 0 entries give an empty list.
                    if (i < count - 1) {
                        Define.HomeListItemInfo divider = new Define.HomeListItemInfo();
                        divider.itemType = Define.HomeListItemType.TYPE_DIVIDER;
                        mListData.add(divider);
                    }
                }

                // The adapter is created once per view and attached to the list. Later results
                // only update it. onDestroyView sets it back to null so the next view gets one.
                if (mAdapter == null) {
                    mAdapter = new AppraiseListAdapter(mListData);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.update(mListData);
                }
            }
        }
    };

    /**
     * Bound to the looper of the thread that builds the fragment; message 0 is the only one acted
     * on and starts the list request there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getValidateList();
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
        mRootView = inflater.inflate(R.layout.fragment_appraise, null);
        ScreenAdapterHelper.getInstance(GeneralHelper.getApplicationContext()).deepRelayout(mRootView);
        init();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAdapter = null;
    }

    /**
     * Returning to the page with cached entries replays the success callback to rebuild rows and
     * the adapter without a network call.
     */
    @Override
    public void onResume() {
        super.onResume();
        //已有数据时直接刷新列表，否则请求数据
        ArrayList<Define.ValidateInfo> dataList = ValidateParser.getInstance().getValidateList();
        if (dataList != null && dataList.size() > 0) {
            mValidateListCB.callback(Define.STATE_SUCCESS);
        } else {
            getValidateList();
        }
    }

    //由主界面传递点击回调
    public void setCategoryCallback(InterfaceDefine.CategorySelectorShowCallback cb) {
        mCategorySelectorShowCallback = cb;
    }

    /**
     * Binds views, sets the two-text title bar and wires its callback, then sets up
     * pull-to-refresh, the back-to-top button and the first page index.
     */
    private void init() {
        mTitleView = (TitleView) mRootView.findViewById(R.id.fragment_appraise_view_title);
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.fragment_appraise_list_goods);
        mCategorySelectorView = (CategorySelectorView) mRootView.findViewById(R.id.fragment_appraise_view_categoryselector);
        mCategorySelectorView.setVisibility(View.INVISIBLE);
        mSetTopImageView = (ImageView) mRootView.findViewById(R.id.fragment_appraise_img_settop);
        mTitleView.setTitleType(Define.TitleType.TYPE_TWO_TEXT);
        String left = getString(R.string.appraise_text_read);
        String right = getString(R.string.appraise_text_launch);
        String title = getString(R.string.main_tab_text_appraisial);
        mTitleView.setTitle(title, left, right);
        mTitleView.setCallback(mTitleCallback);

        // BOTH enables pull-down (reload from the start) and pull-up (next cursor).
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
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

        mListView.getRefreshableView().setOnScrollListener(new ListViewScrollListener(mSetTopImageView, 2));

        mSetTopImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.getRefreshableView().setSelection(0);
            }
        });
        // Start from the first page each time a view is built.
        mPageIndex = 0;
    }

    /*
    进接口获取列表数据
     */
    private void getValidateList() {
        // Result arrives in mValidateListCB, which reads the list from ValidateParser.
        ParserHelper.getParserHelper().requestValidateList(mPageIndex, mValidateListCB);
    }

    private void refreshData() {
        mPageIndex = 0;
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Uses the cursor returned by the previous response instead of counting pages locally.
     */
    private void loadMore() {
        mPageIndex = ValidateParser.getInstance().getNextCursor();
        mHandler.sendEmptyMessage(0);
    }

    /**
     * 刷新任务
     */
    private class RefreshDataTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on a worker thread and only posts a message, so getValidateList runs on the
         * handler's thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            refreshData();
            return null;
        }
    }

    private class LoadMoreTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            loadMore();
            return null;
        }
    }
}
