/*
 * Shows a pull-to-refresh list of actions that switches between a transfer list and a dynamic
 * list, plus an entry into a customer center chat. The current list kind lives in mType and the
 * position to fetch in mCursor. Pull-down sets mCursor to 0 and pull-up sets it to the parser's
 * next cursor, each from a background task that posts message 0 to mHandler, which issues the
 * request. Tab clicks change mType and request from position 0 directly. Every reply arrives in
 * mCallback, which copies the parser's action list into the adapter and decides from the cursor
 * span whether pull-up stays enabled.
 */
package com.lordetra.fragment.mainPage;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.business.entity.UserParser;
import com.lordetra.viewModule.message.ActionListAdapter;

import java.util.ArrayList;

public class MessageFragment extends Fragment implements View.OnClickListener{

    private View mRootView;
    private PullToRefreshListView mListView;

    private RelativeLayout mTransferLayout;
    private ImageView mTransferSelectImageView;
    private TextView mTransferTextView;

    private RelativeLayout mDynamicLayout;
    private ImageView mDynamicSelectImageView;
    private TextView mDynamicTextView;

    private ImageView mCustomerCenterImageView;

    private ActionListAdapter mAdapter;

    // 1 = transfer list, 3 = dynamic list
    private int mType = Define.TYPE_ACTION.ACTION_TRANSFER;
    /**
     * Start position for the next handler-driven request: 0 after a pull-down, the parser's next
     * cursor after a pull-up; tab switches pass 0 directly without changing this field.
     */
    private int mCursor = 0;
    /**
     * Owned by the fragment and handed to the adapter; it is refilled in place on each successful
     * reply rather than replaced.
     */
    private ArrayList<Define.INFO_ACTION> mActionList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_message,null);
        ScreenAdapterHelper.getInstance(GeneralHelper.getApplicationContext()).deepRelayout(mRootView);

        init();
        return mRootView;
    }

    private void init(){
        mListView = (PullToRefreshListView)mRootView.findViewById(R.id.fragment_message_listview);
        mTransferLayout = (RelativeLayout)mRootView.findViewById(R.id.fragment_message_layout_transfer);
        mTransferSelectImageView = (ImageView)mRootView.findViewById(R.id.fragment_message_img_transfer_selected);
        mTransferTextView = (TextView)mRootView.findViewById(R.id.fragment_message_text_transfer);

        mDynamicLayout = (RelativeLayout)mRootView.findViewById(R.id.fragment_message_layout_dynamic);
        mDynamicSelectImageView = (ImageView) mRootView.findViewById(R.id.fragment_message_img_dynamic_selected);
        mDynamicTextView = (TextView)mRootView.findViewById(R.id.fragment_message_text_dynamic);

        mCustomerCenterImageView = (ImageView)mRootView.findViewById(R.id.fragment_message_img_customercenter);

        mCustomerCenterImageView.setOnClickListener(this);
        mDynamicLayout.setOnClickListener(this);
        mTransferLayout.setOnClickListener(this);

        mDynamicSelectImageView.setVisibility(View.GONE);
        mTransferSelectImageView.setVisibility(View.VISIBLE);

        // A transparent selector removes the list's default press highlight on rows.
        mListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Starts with both directions; mCallback narrows this to pull-down only when a reply spans
        // fewer than 20 cursor positions.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                new RefreshDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                new LoadMoreDataTask().execute();
            }
        });

        // With mType at its initial transfer value, the else branch runs, showing the transfer
        // marker and hiding the dynamic one.
        if (Define.TYPE_ACTION.ACTION_DYNAMIC == mType){
            mDynamicSelectImageView.setVisibility(View.VISIBLE);
            mTransferSelectImageView.setVisibility(View.GONE);
        }else{
            mDynamicSelectImageView.setVisibility(View.GONE);
            mTransferSelectImageView.setVisibility(View.VISIBLE);
        }

        // The first load asks for the current type from cursor 0, and its reply goes to mCallback
        // like every later one.
        ParserHelper.getParserHelper().requestActionList(mType,0,mCallback);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.fragment_message_layout_transfer:
                onBtnTransfer();
                break;
            case R.id.fragment_message_layout_dynamic:
                onBtnDynamic();
                break;
            case R.id.fragment_message_img_customercenter:
                onBtnCustomer();
                break;
            default:
                break;
        }
    }

    private void onBtnCustomer(){
        String userId = UserParser.getInstance().getUserId();

        // An empty or null user id counts as not logged in, so the login page opens instead of the
        // chat.
        if (!TextUtils.isEmpty(userId)){
            // The chat account name is the app's user id with a fixed prefix.
            String username = "luxus_" + UserParser.getInstance().getUserId();
            String password = "CHAT_PASSWORD_PLACEHOLDER";
            // Only onSuccess acts, by opening the customer center page; progress and errors are
            // ignored, so a failed chat login leaves the user on this screen.
            EMChatManager.getInstance().login(username,password,new EMCallBack() {
                @Override
                public void onSuccess() {
                    StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_CUSTOMER_CENTER,null);
                }
                @Override
                public void onProgress(int progress, String status) {

                }
                @Override
                public void onError(int code, String message) {

                }
            });

        }else{
            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_LOGIN_MAIN,null);
        }
    }

    private void onBtnTransfer(){
        // Clicking the tab already shown does nothing; otherwise the new type is requested from
        // cursor 0 and the selection markers swap.
        if (Define.TYPE_ACTION.ACTION_TRANSFER != mType){
            mType = Define.TYPE_ACTION.ACTION_TRANSFER;
            ParserHelper.getParserHelper().requestActionList(mType,0,mCallback);
            mDynamicSelectImageView.setVisibility(View.GONE);
            mTransferSelectImageView.setVisibility(View.VISIBLE);
        }
    }

    private void onBtnDynamic(){
        // Mirror of onBtnTransfer for the dynamic list; here the markers swap before the request
        // instead of after.
        if (Define.TYPE_ACTION.ACTION_DYNAMIC != mType){
            mType = Define.TYPE_ACTION.ACTION_DYNAMIC;
            mDynamicSelectImageView.setVisibility(View.VISIBLE);
            mTransferSelectImageView.setVisibility(View.GONE);
            ParserHelper.getParserHelper().requestActionList(mType,0,mCallback);
        }
    }

    /**
     * Requests posted here run on the handler's thread rather than on the AsyncTask worker that
     * posted them.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0: // request action list at mCursor
                    getActionList();
                    break;
                default:
                    break;
            }
        }
    };

    private InterfaceDefine.ParserCallback mCallback = new InterfaceDefine.ParserCallback() {
        @Override
        public void callback(int error) {
            // The spinner is stopped whatever the result; on failure the rows and pull mode stay
            // as they were.
            mListView.onRefreshComplete();
            switch (error){
                case Define.STATE_SUCCESS:
                    if (null == mActionList){
                        mActionList = new ArrayList<>();
                    }
                    // The rows become exactly the parser's current action list, whichever request
                    // produced it: tab switch, pull-down or pull-up.
                    mActionList.clear();
                    mActionList.addAll(UserParser.getInstance().getActionList());
                    // The adapter is created once and fed the same list object after that, while
                    // setAdapter below runs on every success.
                    if (null == mAdapter){
                        mAdapter = new ActionListAdapter(mActionList);
                    }else{
                        mAdapter.updateAdapter(mActionList);
                    }
                    mListView.setAdapter(mAdapter);

                    int preCursor = UserParser.getInstance().getPreCursor();
                    int nextCursor = UserParser.getInstance().getNextCursor();
                    // For example, pre 40 and next 60 give 20, which keeps pull-up enabled; next
                    // 55 gives 15, so only pull-down remains until a later reply spans 20 or more.
                    int interval = nextCursor - preCursor;
                    if (interval < 20) {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    }else{
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Background task for pull-down that only resets mCursor and posts message 0.
     */
    private class RefreshDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            refreshData();
            return null;
        }
    }

    /**
     * Background task for pull-up that reads the next cursor and posts message 0.
     */
    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... params) {
            loadMore();
            return null;
        }
    }

    private void loadMore(){
        // The parser's next cursor is read on the worker thread and stored before the handler runs
        // the request with it.
        mCursor = UserParser.getInstance().getNextCursor();
        mHandler.sendEmptyMessage(0);
    }

    private void refreshData(){
        // A pull-down restarts the current list type from its first position.
        mCursor = 0;
        mHandler.sendEmptyMessage(0);
    }

    private void getActionList(){
        ParserHelper.getParserHelper().requestActionList(mType,mCursor,mCallback);
    }
}
