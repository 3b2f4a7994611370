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

/**
 * 我的推荐: the sale orders the user recommended, paged by cursor, in the recommend mode of the
 * consignment rows (status text, no action bars).
 */
public class MyRecommendActivity extends BaseActivity
{
    /*********UI变量*********/
    private View mRootView;
    private TitleView mTitleView;
    private PullToRefreshListView mListView;

    //----数据变量----//
    private ArrayList<Define.INFO_SALEORDER> mDataList;
    /**
     * Created on the first successful response rather than in init; later responses reuse it.
     */
    private ConsignmentAdapter mAdapter;
    /**
     * The cursor of the request last sent. The callback compares the server's next cursor with it.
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
        mRootView = LayoutInflater.from(this).inflate(R.layout.activity_my_recommend, null);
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
        StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_MY_RECOMMEND);
    }

    /****************************************
     * @Title: onResume
     * @Description: 每次从后台回到前台时调用
     ****************************************/
    @Override protected void onResume()
    {
        super.onResume();
        // Returning to the foreground always reloads from the first page.
        mCursor = 0;
        // onResume also follows onCreate, so this is the page's first load as well.
        getRecommendList();
    }

    /**************************************
     * @Title init
     * @Description 初始化界面变量和数据列表
     **************************************/
    private void init()
    {
        mTitleView = (TitleView) mRootView.findViewById(R.id.activity_my_recommend_view_title);
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.activity_my_recommend_listview);

        mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
        mTitleView.setTitle(getString(R.string.mine_text_recommend_title));
        mTitleView.setCallback(mTitleViewInterface);

        // Both directions are allowed at first. After each response the callback decides whether
        // pull-up remains enabled.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mDataList = new ArrayList<Define.INFO_SALEORDER>();

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
        {
            @Override public void onPullDownToRefresh(PullToRefreshBase refreshView)
            {
                // The task's worker only resets the cursor and posts to mHandler, so the request
                // itself starts on the main thread.
                new RefreshDataTask().execute();
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase refreshView)
            {
                // Same path as pull-down, but continuing from the parser's next cursor instead of
                // 0.
                new LoadMoreDataTask().execute();
            }
        });
    }


    /*********通用函数*********/

    /**************************************
     * @Title getRecommendList
     * @Description 按当前游标请求推荐列表
     **************************************/
    private void getRecommendList()
    {
        ParserHelper.getParserHelper().requestMyRecommendList(mCursor, mParserCallback);
    }

    private void refreshData()
    {
        // Cursor 0 means the first page. The request is posted to mHandler so it is sent from the
        // main thread.
        mCursor = 0;
        mHandler.sendEmptyMessage(0);
    }

    private void loadMore()
    {
        // Continues from the cursor SaleOrderParser kept from the last response.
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
     * @Title: 获取推荐列表的回调
     ****************************************/
    private InterfaceDefine.ParserCallback mParserCallback = new InterfaceDefine.ParserCallback()
    {
        @Override public void callback(int nErrNumber)
        {
            // The pull indicator is stopped for every result code. Only code 2 replaces the data.
            mListView.onRefreshComplete();
            switch (nErrNumber)
            {
                case Define.STATE_SUCCESS:
                {
                    // The parser keeps every page loaded since the last first page, so the list
                    // shows all of them.
                    mDataList.clear();
                    mDataList.addAll(SaleOrderParser.getInstance().getMyRecommendList());

                    if (mAdapter == null)
                    {
                        // The adapter gets mDataList itself; later updates pass that same list
                        // after it is refilled.
                        mAdapter = new ConsignmentAdapter(MyRecommendActivity.this, mDataList, Define.TYPE_ITEM.TYPE_RECOMMEND);
                        mListView.setAdapter(mAdapter);
                    }
                    else
                    {
                        mAdapter.update(mDataList);
                    }

                    // Pull-up stays on while the server moves the cursor on; a next cursor that
                    // is not past the requested one (0 at the end) leaves only pull-down.
                    if (SaleOrderParser.getInstance().getNextCursor() > mCursor)
                    {
                        // For example, asking with cursor 0 and getting 20 back lands here. Asking
                        // with 20 and getting 0 back turns pull-up off.
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    else
                    {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    }
                }
                break;

                // Any other code leaves the shown list and the current pull mode unchanged.
                default:
                    break;
            }
        }
    };


    /**
     * Field initialised on the main thread, so the request in message 0 is always sent from there.
     */
    private Handler mHandler = new Handler()
    {
        @Override public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                {
                    getRecommendList();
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
            loadMore();

            return null;
        }
    }
}
