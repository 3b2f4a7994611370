/*
 * Shows the main page as a pull-to-refresh list built from parsed home page data. onCreateView
 * inflates and rescales the layout. It then calls init, which fires the first home page request
 * and wires pull-down to a background task. That task posts message 0 to mHandler, which repeats
 * the same request. Every reply lands in mParserCallback, which stamps the update time and ends
 * the refresh spinner, and on success has ShowData rebuild the rows and a fresh adapter from the
 * parser's cached result. onStart and onStop forward to whichever adapter is current.
 */
package com.lordetra.fragment.mainPage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.UtilHelper;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.HomePageParser;
import com.lordetra.viewModule.mainPage.MainListAdapter;

import java.util.ArrayList;

public class HomeFragment extends Fragment{

    private View mRootView;
    private TitleView mTitleView;
    private PullToRefreshListView mHomeListView;
    private MainListAdapter mAdapter;
    private ArrayList<Define.HomeListItemInfo> mHomeListItems;
    private Define.HomePageInfo mHomePageInfo;
    /**
     * Handed to each adapter ShowData creates, so an adapter built before setCategoryCallback runs
     * gets whatever this held at that moment, possibly null.
     */
    private InterfaceDefine.CategorySelectorShowCallback mCallback;

    public void setCategoryCallback(InterfaceDefine.CategorySelectorShowCallback cb)
    {
        mCallback = cb;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_home,null);
        ScreenAdapterHelper.getInstance(GeneralHelper.getApplicationContext()).deepRelayout(mRootView);

        init();
        return mRootView;
    }

    @Override
    public void onStart() {
        // The adapter exists only after the first successful parse, so a start before then is
        // skipped.
        if (null != mAdapter){
            mAdapter.start();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (null != mAdapter){
            mAdapter.stop();
        }
        super.onStop();
    }

    private void init(){
        ParserHelper.getParserHelper().requestHomePageInfo(mParserCallback);
        mTitleView = (TitleView)mRootView.findViewById(R.id.fragment_home_view_title);
        mHomeListView = (PullToRefreshListView)mRootView.findViewById(R.id.fragment_home_list_datashow);
        // Only pull-down is enabled because the home page is always reloaded whole, with no
        // paging.
        mHomeListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mHomeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The worker thread only posts to mHandler, so the actual request is issued from
                // the handler's thread, not from the AsyncTask worker.
                new RefreshDataTask().execute();
            }
        });
        mTitleView.setTitleType(Define.TitleType.TYPE_ONLY_TITLE);
        mTitleView.setTitle(getString(R.string.app_name));

        mHomeListItems = new ArrayList<>();
    }

    private InterfaceDefine.ParserCallback mParserCallback = new InterfaceDefine.ParserCallback() {
        @Override
        public void callback(int error) {
            // The label and onRefreshComplete run for every result code, so a failed request still
            // stops the spinner but leaves the old rows on screen.
            String dateString = getString(R.string.update_time);
            dateString += UtilHelper.getTime();
            mHomeListView.setLastUpdatedLabel(dateString);
            mHomeListView.onRefreshComplete();
            switch (error){
                case Define.STATE_SUCCESS:
                    ShowData();
                    break;
                default:
                    break;
            }
        }
    };

    private void ShowData(){
        if (null == mHomePageInfo){
            mHomePageInfo = new Define.HomePageInfo();
        }
        // Whatever the parser holds replaces the field; if it returns null, nothing below runs and
        // the current rows and adapter stay.
        mHomePageInfo = HomePageParser.getInstance().getHomePageInfo();

        if (null != mHomePageInfo){
            if (null == mHomeListItems){
                mHomeListItems = new ArrayList<>();
            }
            // Rows are rebuilt in a fixed order: banner, divider, sell row, each sector followed
            // by a divider, then the bottom row; with 2 sectors that is 3 + 2×2 + 1 = 8 rows.
            mHomeListItems.clear();
            Define.HomeListItemInfo itemInfo = new Define.HomeListItemInfo();
            itemInfo.itemType = Define.HomeListItemType.TYPE_BANNER;
            itemInfo.itemData = mHomePageInfo.banners;
            mHomeListItems.add(itemInfo);

            //添加分割线
            Define.HomeListItemInfo divider = new Define.HomeListItemInfo();
            divider.itemType = Define.HomeListItemType.TYPE_DIVIDER;
            // The same divider object is reused at every divider position, including after each
            // sector.
            mHomeListItems.add(divider);

            Define.HomeListItemInfo sellInfo = new Define.HomeListItemInfo();
            sellInfo.itemType = Define.HomeListItemType.TYPE_SELL;
            mHomeListItems.add(sellInfo);

            for (int i=0;i<mHomePageInfo.sectors.size();i++){
                Define.HomeListItemInfo sectorInfo = new Define.HomeListItemInfo();
                sectorInfo.itemType = Define.HomeListItemType.TYPE_SECTOR;
                sectorInfo.itemData = mHomePageInfo.sectors.get(i);
                mHomeListItems.add(sectorInfo);
                mHomeListItems.add(divider);
            }

            Define.HomeListItemInfo bottomInfo = new Define.HomeListItemInfo();
            bottomInfo.itemType = Define.HomeListItemType.TYPE_BOTTOM;
            mHomeListItems.add(bottomInfo);

            // A new adapter is built on every successful parse, so the one that onStart and onStop
            // reach is always the latest; the old one's banner is stopped first.
            if (null != mAdapter){
                mAdapter.stop();
            }
            mAdapter = new MainListAdapter(mHomeListItems);
            mAdapter.setCallback(mCallback);
            mHomeListView.setAdapter(mAdapter);
        }
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only one handled; it repeats the home page request, whose reply
            // comes back through mParserCallback.
            switch (msg.what){
                case 0: // refresh data
                    ParserHelper.getParserHelper().requestHomePageInfo(mParserCallback);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Background task whose only job is to post message 0; nothing is returned to onPostExecute.
     */
    private class RefreshDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            refreshData();
            return null;
        }
    }

    private void refreshData(){
        mHandler.sendEmptyMessage(0);
    }
}
