/*
 * Order page with three tabs (unpaid, to be received, completed) under a back title bar. Clicking
 * a tab shows that tab's selection image, hides the other two and shows the no-data layout in
 * place of the list. No order data is loaded, so every tab shows the empty state. init finds the
 * views through mRootView and selects the unpaid tab before the view is set as content.
 */
package com.lordetra.activity.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.activity.BaseActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.TitleView;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener
{
    /*********UI变量*********/
    private View mRootView;
    private TitleView mTitleView;
    /**
     * The three tab layouts, plus the no-data layout that is shown in place of the list.
     */
    private RelativeLayout mUnpaidLayout, mUnreceiveLayout, mCompletedLayout, mNoDataLayout;
    private PullToRefreshListView mListView;
    /**
     * Selection markers; after any tab handler runs, exactly one of them is visible.
     */
    private ImageView mUnpaidImageView, mUnreceiveImageView, mCompleteImageView;


    /****************************************
     * @Title: onCreate
     * @Description: 创建时调用
     ****************************************/
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //----界面产生----//
        mRootView = LayoutInflater.from(this).inflate(R.layout.activity_my_order, null);
        ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);

        //----初始化界面变量----//
        init();
        // init has already run, which works because it finds views through mRootView rather than
        // through the activity window.
        setContentView(mRootView);
    }

    @Override public void onClick(View v)
    {
        // Ids other than the three tab layouts match no case and have no effect.
        int id = v.getId();
        switch (id)
        {
            case R.id.activity_my_order_layout_unpaid:
                onBtnUnpaid();
                break;
            case R.id.activity_my_order_layout_unreceive:
                onBtnUnreceive();
                break;
            case R.id.activity_my_order_layout_completed:
                onBtnComplete();
                break;
        }
    }


    private void onBtnUnpaid()
    {
        // Marks the unpaid tab and switches to the empty state.
        mUnpaidImageView.setVisibility(View.VISIBLE);
        mUnreceiveImageView.setVisibility(View.INVISIBLE);
        mCompleteImageView.setVisibility(View.INVISIBLE);
        // INVISIBLE keeps the list's space in the layout while the no-data layout is shown.
        mListView.setVisibility(View.INVISIBLE);
        mNoDataLayout.setVisibility(View.VISIBLE);

    }


    private void onBtnUnreceive()
    {
        mUnpaidImageView.setVisibility(View.INVISIBLE);
        mUnreceiveImageView.setVisibility(View.VISIBLE);
        mCompleteImageView.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.INVISIBLE);
        mNoDataLayout.setVisibility(View.VISIBLE);
    }


    private void onBtnComplete()
    {
        mUnpaidImageView.setVisibility(View.INVISIBLE);
        mUnreceiveImageView.setVisibility(View.INVISIBLE);
        mCompleteImageView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.INVISIBLE);
        mNoDataLayout.setVisibility(View.VISIBLE);
    }


    /**************************************
     * @Title init
     * @Description 初始化界面变量
     **************************************/
    private void init()
    {
        //----UI变量初始化----//
        mTitleView = (TitleView) mRootView.findViewById(R.id.activity_my_order_view_title);
        mUnpaidLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_my_order_layout_unpaid);
        mUnreceiveLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_my_order_layout_unreceive);
        mCompletedLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_my_order_layout_completed);
        mNoDataLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_my_order_layout_no_data);
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.activity_my_order_listview);

        mUnpaidImageView = (ImageView) mRootView.findViewById(R.id.activity_my_order_img_unpaid_selected);
        mUnreceiveImageView = (ImageView) mRootView.findViewById(R.id.activity_my_order_img_unreceive_selected);
        mCompleteImageView = (ImageView) mRootView.findViewById(R.id.activity_my_order_img_completed_selected);

        // Selects the unpaid tab by default, so the page opens with that marker shown and the
        // empty state visible.
        onBtnUnpaid();

        //----需要恒定不变的UI初始化----//
        mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
        mTitleView.setTitle(getString(R.string.mine_text_order));
        mTitleView.setCallback(mTitleViewInterface);

        //----点击事件设定----//
        mUnpaidLayout.setOnClickListener(this);
        // The activity itself is the click listener; onClick dispatches by view id.
        mUnreceiveLayout.setOnClickListener(this);
        mCompletedLayout.setOnClickListener(this);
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
            // Finishes the page directly through the page helper; this activity does not override
            // onBackPressed.
            StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_MY_ORDER);
        }
    };

}
