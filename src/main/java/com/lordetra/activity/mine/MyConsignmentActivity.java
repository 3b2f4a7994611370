/*
 * Lists the user's consignment sale orders with pull-to-refresh paging by cursor. Resuming or
 * pulling down resets the cursor to 0, and pulling up takes SaleOrderParser's next cursor. Each of
 * these paths ends in message 0 on mHandler, which sends the request from the main thread. On
 * success mParserCallback copies the parser's list into mDataList, creates or updates the
 * ConsignmentAdapter and sets the pull mode from the returned cursor. The adapter can ask for a
 * reload through refreshInterface, which refreshes the first page after a 200 ms delay.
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
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.SaleOrderParser;
import com.lordetra.viewModule.mine.ConsignmentAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MyConsignmentActivity extends BaseActivity
{
    /*********UI变量*********/
    private View mRootView;
    private TitleView mTitleView;
    private PullToRefreshListView mListView;

    //----数据变量----//
    private ArrayList<Define.INFO_SALEORDER> mDataList;
    /**
     * Built on the first success and given refreshInterface, so the adapter can trigger a reload
     * of the list.
     */
    private ConsignmentAdapter mAdapter;
    /**
     * Cursor of the page being requested; the callback also compares it with the parser's next
     * cursor to decide whether pull-up stays on.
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
        mRootView = LayoutInflater.from(this).inflate(R.layout.activity_my_consignment, null);
        // Rescales the inflated views for the current screen before they are shown.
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
        // Closes the page through the shared page helper by this page's id; super is not called.
        StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_MY_CONSIGNMENT);
    }

    /****************************************
     * @Title: onResume
     * @Description: 每次从后台回到前台时调用
     ****************************************/
    @Override protected void onResume()
    {
        super.onResume();
        // Every return to the foreground reloads from the first page.
        mCursor = 0;
        getSaleOrderList();
    }

    /**************************************
     * @Title onStop
     * @Description 页面不可见时调用
     **************************************/
    @Override protected void onStop()
    {
        // Adds nothing to the base class's stop handling.
        super.onStop();
    }

    /**************************************
     * @Title init
     * @Description 初始化界面变量和数据列表
     **************************************/
    private void init()
    {
        mTitleView = (TitleView) mRootView.findViewById(R.id.activity_my_consignment_view_title);
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.activity_my_consignment_listview);

        mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
        mTitleView.setTitle(getString(R.string.mine_text_sell));
        mTitleView.setCallback(mTitleViewInterface);

        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The list exists before any response, so the callback can clear and refill it without a
        // null check.
        mDataList = new ArrayList<Define.INFO_SALEORDER>();

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
        {
            @Override public void onPullDownToRefresh(PullToRefreshBase refreshView)
            {
                // The task only posts to mHandler, so the request starts on the main thread.
                new RefreshDataTask().execute();
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase refreshView)
            {
                new LoadMoreDataTask().execute();
            }
        });
    }


    /*********通用函数*********/

    /**************************************
     * @Title getSaleOrderList
     * @Description 按当前游标请求代售列表
     **************************************/
    private void getSaleOrderList()
    {
        // The request carries only the cursor; its result arrives in mParserCallback.
        ParserHelper.getParserHelper().requestSaleOrderList(mCursor, mParserCallback);
    }

    private void refreshData()
    {
        mCursor = 0;
        // Message 0 makes mHandler call getSaleOrderList on its own thread.
        mHandler.sendEmptyMessage(0);
    }


    private void loadMore()
    {
        // Uses the next cursor from the last response stored by SaleOrderParser.
        mCursor = SaleOrderParser.getInstance().getNextCursor();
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
            onBackPressed();
        }
    };


    /****************************************
     * @Title: 获取代售列表的回调
     ****************************************/
    private InterfaceDefine.ParserCallback mParserCallback = new InterfaceDefine.ParserCallback()
    {
        @Override public void callback(int nErrNumber)
        {
            // Ends the pull animation whatever the result.
            mListView.onRefreshComplete();
            switch (nErrNumber)
            {
                case Define.STATE_SUCCESS:
                {
                    mDataList.clear();
                    // mDataList is the same object given to the adapter, so refilling it in place
                    // keeps the two sharing one list.
                    mDataList.addAll(SaleOrderParser.getInstance().getSaleOrderList());

                    if (mAdapter == null)
                    {
                        mAdapter = new ConsignmentAdapter(MyConsignmentActivity.this, mDataList, Define.TYPE_ITEM.TYPE_CONSIGNMENT);
                        mListView.setAdapter(mAdapter);

                        // Registered only once, when the adapter is first created.
                        mAdapter.setRefreshInterface(refreshInterface);
                    }
                    else
                    {
                        mAdapter.update(mDataList);
                    }

                    // Pull-up stays on while the server moves the cursor on; a next cursor that
                    // stays at the requested one limits the list to pull-down.
                    if (SaleOrderParser.getInstance().getNextCursor() <= mCursor)
                    {
                        // For example, requesting cursor 20 and getting back 20 leaves pull-down
                        // only, while getting back 40 keeps both.
                        mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    }
                    else
                    {
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
                break;


                // Failures leave the rows and the pull mode unchanged.
                default:
                {

                }
                break;
            }
        }
    };


    /**************************************
     * @Title refreshInterface
     * @Description 刷新代售列表的回调，延迟200毫秒后刷新
     * 
     **************************************/
    private InterfaceDefine.RefreshConsignmentListInterface refreshInterface = new InterfaceDefine.RefreshConsignmentListInterface()
    {

        @Override public void refresh()
        {
            // A new Timer is created for each refresh call, and each one runs a single delayed
            // task and then ends.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask()
            {

                @Override public void run()
                {
                    // Runs on the Timer's thread, but refreshData only posts to mHandler, so the
                    // request still starts on the main thread.
                    refreshData();
                    // Cancelling after the single run lets the Timer's thread end.
                    timer.cancel();
                }
            };
            timer.schedule(task, 200);

        }
    };


    /**
     * Built with the activity on the main thread; message 0 is the only one acted on.
     */
    private Handler mHandler = new Handler()
    {
        @Override public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                {
                    getSaleOrderList();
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
        @Override protected Void doInBackground(Void... params)
        {
            // Worker thread; it resets the cursor and posts the request message.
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
        @Override protected Void doInBackground(Void... params)
        {
            // Pull-up path: moves the cursor forward, then posts the same request message.
            loadMore();

            return null;
        }
    }
}
