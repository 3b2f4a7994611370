/*
 * Shows the user's purchase page in a pull-to-refresh list: balance, transfer and detail-header
 * rows, followed by one row per bill. Each resume requests the list with the current cursor.
 * Pull-down resets the cursor to 0 and pull-up takes UserParser's next cursor, both by posting
 * message 0 to mHandler so the request runs on the main thread. On success mParserCallback
 * rebuilds mData through setFixItemAdapter, appends the bills, reattaches the adapter and keeps
 * pull-up on only while the next cursor is below 100.
 */
package com.lordetra.activity.mine;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.lordetra.business.entity.UserParser;
import com.lordetra.viewModule.mine.MyPurchaseAdapter;

import java.util.ArrayList;

public class MyPurchaseActivity extends BaseActivity
{
    /*********UI变量*********/
    private View mRootView;
    private TitleView mTitleView;
    /**
     * Created on the first success, then updated with each rebuilt row list.
     */
    private MyPurchaseAdapter mAdapter;
    /**
     * Rows in display order: the three fixed rows, then one row per bill.
     */
    private ArrayList<Define.HomeListItemInfo> mData;
    private PullToRefreshListView mListView;


    /*********无用变量*********/
    private int mCursor = 0;


    /****************************************
     * @Title: onCreate
     * @Description: 创建时调用
     ****************************************/
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //----界面产生----//
        mRootView = LayoutInflater.from(this).inflate(R.layout.activity_my_purchase, null);
        ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
        setContentView(mRootView);

        //----初始化界面变量----//
        init();
    }

    /**************************************
     * @Title onResume
     * @Description 每次回到前台时请求购买列表
     **************************************/
    @Override protected void onResume()
    {
        super.onResume();
        // The cursor is not reset here, so a resume requests whatever cursor was last set.
        getPurchaseList();
    }

    /****************************************
     * @Title: onBackPressed
     * @Description: 点击back键时调用
     ****************************************/
    @Override public void onBackPressed()
    {
        // Closes the page through the shared page helper by this page's id; super is not called.
        StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_PURCHASE);
    }

    /**************************************
     * @Title init
     * @Description 初始化界面变量
     **************************************/
    private void init()
    {
        mTitleView = (TitleView) mRootView.findViewById(R.id.activity_my_purchase_view_title);
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.activity_my_purchase_listview);

        mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
        mTitleView.setTitle(getString(R.string.mine_text_purchase));
        mTitleView.setCallback(mTitleViewInterface);
        // A transparent selector means tapped rows show no highlight.
        mListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Starts with pull-down only; pull-up can be enabled only after a successful response.
        mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);


        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
        {
            @Override public void onPullDownToRefresh(PullToRefreshBase refreshView)
            {
                new RefreshDataTask().execute();
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase refreshView)
            {
                new LoadMoreDataTask().execute();
            }
        });
    }


    /*********界面函数*********/
    /**
     * @Title setFixItemAdapter
     * @Description 资金的显示和进出按钮显示
     */
    private void setFixItemAdapter()
    {
        if (mData == null)
        {
            mData = new ArrayList<Define.HomeListItemInfo>();
        }
        // Clearing here makes each success start again from the fixed rows.
        mData.clear();
        //----资产----//
        Define.HomeListItemInfo balanceItemInfo = new Define.HomeListItemInfo();
        balanceItemInfo.itemType = Define.MyPurchaseItemType.TYPE_BALANCE;
        // The balance and transfer rows both carry the account's money value.
        balanceItemInfo.itemData = UserParser.getInstance().getAccountInfo().money;

        mData.add(balanceItemInfo);


        //----转账----//
        Define.HomeListItemInfo transferItemInfo = new Define.HomeListItemInfo();
        transferItemInfo.itemType = Define.MyPurchaseItemType.TYPE_TRANSFER;
        transferItemInfo.itemData = UserParser.getInstance().getAccountInfo().money;

        mData.add(transferItemInfo);


        //----交易明细----//
        Define.HomeListItemInfo detailTitleItemInfo = new Define.HomeListItemInfo();
        // The header row carries no data; bill rows are appended after it.
        detailTitleItemInfo.itemType = Define.MyPurchaseItemType.TYPE_DETAIL_TITLE;
        mData.add(detailTitleItemInfo);
    }


    /*********通用函数*********/

    private void getPurchaseList()
    {
        // The request carries only the cursor; its result arrives in mParserCallback.
        ParserHelper.getParserHelper().requestMyPurchaseList(mCursor, mParserCallback);
    }


    private void refreshData()
    {
        mCursor = 0;
        // Back to the first page; mHandler performs the request.
        mHandler.sendEmptyMessage(0);
    }


    private void loadMore()
    {
        // Takes the next cursor stored by UserParser from the last response.
        mCursor = UserParser.getInstance().getNextCursor();
        mHandler.sendEmptyMessage(0);
    }


    /*********回调函数*********/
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
                    // Rebuilds the three fixed rows first, so bill rows always follow them; with 2
                    // bills the list holds 5 rows.
                    setFixItemAdapter();
                    ArrayList<Define.HomeListItemInfo> orderData = new ArrayList<Define.HomeListItemInfo>();
                    ArrayList<Define.INFO_BILL> billList = UserParser.getInstance().getMyPurchaseList();
                    int nSize = billList.size();
                    for (int i = 0; i < nSize; i++)
                    {
                        Define.HomeListItemInfo homeListItemInfo = new Define.HomeListItemInfo();
                        homeListItemInfo.itemType = Define.MyPurchaseItemType.TYPE_DETAIL;
                        // Each bill is wrapped as a TYPE_DETAIL row, in the order of the parser's
                        // list.
                        homeListItemInfo.itemData = billList.get(i);

                        mData.add(homeListItemInfo);
                    }

                    if (mAdapter == null)
                    {
                        mAdapter = new MyPurchaseAdapter(mData);
                    }
                    else
                    {
                        mAdapter.updateAdapter(mData);
                    }

                    // The adapter is set on the list after every success, including when it was
                    // only updated.
                    mListView.setAdapter(mAdapter);

                    // For example, a next cursor of 40 keeps both modes, while 100 or more leaves
                    // pull-down only.
                    if (UserParser.getInstance().getNextCursor() < 100)
                    {
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    else
                    {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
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


    /*********处理函数*********/

    private Handler mHandler = new Handler()
    {
        // The Handler is built with the activity on the main thread, so message 0 runs
        // getPurchaseList there.
        @Override public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                {
                    getPurchaseList();
                }
                break;

                default:
                    break;
            }
        }
    };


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
            // The left image acts as back through onBackPressed.
            onBackPressed();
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
            // Worker thread; it resets the cursor and only posts the request message.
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
