/*
 * Shows the signed-in user's appraisal list in a pull-to-refresh list and pages through it by
 * cursor. Each resume resets the cursor to 0 and requests the first page. Pull-down also resets it
 * to 0, while pull-up takes the next cursor from ValidateParser. Both gestures start a short
 * AsyncTask that only posts message 0 to mHandler, so the request itself is issued from the main
 * thread. When the request finishes, mParserCallback rebuilds mDataList from the parser's list
 * with divider rows between appraisals, feeds it to the adapter and decides whether pull-up stays
 * enabled.
 */
package com.lordetra.activity.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.activity.BaseActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.ValidateParser;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.UserParser;
import com.lordetra.viewModule.authenticate.AppraiseListAdapter;

import java.util.ArrayList;

public class MyAuthenticationActivity extends BaseActivity
{
    /*********UI变量*********/
    private View mRootView;
    private TitleView mTitleView;
    private PullToRefreshListView mListView;
    /**
     * Created on the first successful response and handed each rebuilt row list afterwards.
     */
    private AppraiseListAdapter mAdapter;

    //----数据变量----//
    private ArrayList<Define.HomeListItemInfo> mDataList;
    /**
     * Cursor sent with the next request; 0 asks for the first page, and loadMore replaces it with
     * the cursor the parser reports.
     */
    private int mCursor = 0;


    /****************************************
     * @Title: onCreate
     * @Description: 创建时调用
     ****************************************/
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //----界面产生----//
        mRootView = LayoutInflater.from(this).inflate(R.layout.activity_my_authentication, null);
        // Rescales the inflated view tree for the current screen before it becomes the content
        // view.
        ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
        setContentView(mRootView);

        //----初始化界面变量----//
        init();
    }

    /****************************************
     * @Title: onBackPressed
     * @Description: 每次按回退键时调用
     ****************************************/
    @Override public void onBackPressed()
    {
        // Closes the page through the shared page helper, keyed by this page's id; super is not
        // called, so the default back handling does not run.
        StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_MY_AUTHENTICATION);
    }

    /****************************************
     * @Title: onResume
     * @Description: 每次从后台回到前台时调用
     ****************************************/
    @Override protected void onResume()
    {
        super.onResume();
        // Resetting here makes every return to the foreground reload from the first page, dropping
        // any position reached by pulling up.
        mCursor = 0;
        getAuthenticationList();
    }

    /**************************************
     * @Title init
     * @Description 初始化界面变量
     **************************************/
    private void init()
    {
        mTitleView = (TitleView) mRootView.findViewById(R.id.activity_my_authentication_view_title);
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.activity_my_authentication_listview);

        mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
        mTitleView.setTitle(getString(R.string.mine_text_authentication));
        mTitleView.setCallback(mTitleViewInterface);

        // BOTH allows pull-down and pull-up until the first response narrows the mode.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mListView.getRefreshableView().setVerticalScrollBarEnabled(false);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
        {
            @Override public void onPullDownToRefresh(PullToRefreshBase refreshView)
            {
                // The task only posts to mHandler, so the network request is not made on the
                // AsyncTask's worker thread.
                new RefreshDataTask().execute();
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase refreshView)
            {
                new LoadMoreDataTask().execute();
            }
        });
    }


    /*********通用函数*********/

    private void getAuthenticationList()
    {
        // The request is scoped to the current user's id together with the cursor.
        String puid = UserParser.getInstance().getUserId();

        ParserHelper.getParserHelper().requestMyAuthentication(puid, mCursor, mParserCallback);
    }

    /**************************************
     * @Title refreshData
     * @Description  刷新数据，把游标归0，然后再请求数据
     **************************************/
    private void refreshData()
    {
        // Back to the first page; message 0 makes mHandler call getAuthenticationList on the
        // thread that owns the handler.
        mCursor = 0;
        mHandler.sendEmptyMessage(0);
    }

    /**************************************
     * @Title loadMore
     * @Description  加载更多数据
     *
     **************************************/
    private void loadMore()
    {
        // The next cursor comes from the last response stored by ValidateParser, not from local
        // counting.
        mCursor = ValidateParser.getInstance().getMyAuthenticationNextCursor();
        mHandler.sendEmptyMessage(0);
    }


    /****************************************
     * @Title: TitleView被点击后的接口回调
     ****************************************/
    private InterfaceDefine.TitleViewInterface mTitleViewInterface = new InterfaceDefine.TitleViewInterface()
    {
        @Override public void clickRightText()
        {
        }

        @Override public void clickRightImage()
        {
        }

        @Override public void clickLeftText()
        {
        }

        @Override public void clickLeftImage()
        {
            // The left image acts as back and goes through onBackPressed, so both paths close the
            // page the same way.
            onBackPressed();
        }
    };


    /****************************************
     * @Title: 获取我的鉴定列表的回调
     ****************************************/
    private InterfaceDefine.ParserCallback mParserCallback = new InterfaceDefine.ParserCallback()
    {
        @Override public void callback(int nErrNumber)
        {
            // Ends the pull animation first, so the list is released whether the request succeeded
            // or failed.
            mListView.onRefreshComplete();
            switch (nErrNumber)
            {
                case Define.STATE_SUCCESS:
                {
                    if (mDataList == null)
                    {
                        mDataList = new ArrayList<>();
                    }

                    // The rows are rebuilt from scratch on every success, so the list shows only
                    // what the parser currently holds.
                    mDataList.clear();


                    ArrayList<Define.ValidateInfo> dataList = ValidateParser.getInstance().getMyAuthenticationList();
                    int nSize = dataList.size();

                    if (null != mDataList && mDataList.size() > 0)
                    {
                        Define.HomeListItemInfo itemInfo = new Define.HomeListItemInfo();
                        itemInfo.itemType = Define.HomeListItemType.TYPE_DIVIDER;
                        mDataList.add(itemInfo);
                    }
                    else
                    {
                        if (null == mDataList)
                        {
                            mDataList = new ArrayList<>();
                        }
                    }


                    //----条目之间插入分隔行----//
                    for (int i = 0; i < nSize; i++)
                    {
                        // Each appraisal becomes one TYPE_APPRAISE_ITEM row, followed by a divider
                        // unless it is the last; 3 appraisals give item, divider, item, divider,
                        // item, five rows in all.
                        Define.HomeListItemInfo itemInfo = new Define.HomeListItemInfo();

                        itemInfo.itemData = dataList.get(i);
                        itemInfo.itemType = Define.HomeListItemType.TYPE_APPRAISE_ITEM;
                        mDataList.add(itemInfo);

                        if (i < nSize - 1)
                        {
                            itemInfo = new Define.HomeListItemInfo();
                            itemInfo.itemType = Define.HomeListItemType.TYPE_DIVIDER;
                            mDataList.add(itemInfo);
                        }
                    }



                    // The adapter is built once and reused; later successes pass it the rebuilt
                    // list.
                    if (null == mAdapter)
                    {
                        mAdapter = new AppraiseListAdapter(mDataList);
                        mListView.setAdapter(mAdapter);
                    }
                    else
                    {
                        mAdapter.update(mDataList);
                    }

                    // Pull-up stays enabled only when the appraisal count is a multiple of 10 and the
                    // parser's next cursor is below 100. For example, 10 appraisals with next cursor 20
                    // keeps BOTH, while 9 switches to pull-down only.
                    if (nSize % 10 == 0 && ValidateParser.getInstance().getMyAuthenticationNextCursor() < 100)
                    {
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    else
                    {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    }

                    mListView.setAdapter(new AppraiseListAdapter(mDataList));
                }
                break;


                // Non-success codes leave the rows and the pull mode as they were; only the pull
                // animation was ended above.
                default:
                {

                }
                break;
            }
        }
    };


    /**
     * Created with the activity on the main thread, so handleMessage runs there; message 0 is the
     * only one acted on.
     */
    private Handler mHandler = new Handler()
    {
        @Override public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                {
                    getAuthenticationList();
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * @Title: onPullDownToRefresh
     * @Description: 下拉刷新
     */
    private class RefreshDataTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Runs on a worker thread but only posts a message, so the request itself starts on the
         * handler's thread.
         */
        @Override protected Void doInBackground(Void... params)
        {
            refreshData();

            return null;
        }
    }


    /**
     * @Title: onPullUpToRefresh
     * @Description: 上拉加载更多数据
     */
    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Pull-up path: swaps in the parser's next cursor before posting the same request message.
         */
        @Override protected Void doInBackground(Void... params)
        {
            loadMore();

            return null;
        }
    }
}
