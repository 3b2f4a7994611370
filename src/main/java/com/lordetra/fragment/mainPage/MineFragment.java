/*
 * Shows the signed-in user's profile (photo, nickname, location and a sex icon) and a set of
 * entries that open other pages. When the view is created it is inflated and relaid out, then init
 * binds every view and requests the user data through ParserHelper, whose result comes back to
 * mParserCallback. Pulling down the scroll view starts RefreshDataTask, which posts message 0 to
 * mHandler; the handler issues the same request again. The title's right image logs into the chat
 * server and then opens the customer centre. On each resume a pending upload flag from
 * SaleOrderParser can redirect once to the consignment list.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.baseFunction.MessageHelper;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.UtilHelper;
import com.lordetra.baseView.NetImageView;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.SaleOrderParser;
import com.lordetra.business.entity.UserParser;

import java.util.HashMap;
import java.util.Map;

public class MineFragment extends Fragment implements View.OnClickListener {

	private View mRootView;
	
	// title view
	private TitleView mTitleView;
	/**
	 * Only the right image does anything here, because init sets the title to show only a right
	 * image; the other three callbacks are left empty.
	 */
	private InterfaceDefine.TitleViewInterface mTitleViewInterface = new InterfaceDefine.TitleViewInterface() {

		@Override
		public void clickRightText() {
		}

		@Override
		public void clickRightImage() {
			onBtnCustomer();
		}

		@Override
		public void clickLeftText() {
		}

		@Override
		public void clickLeftImage() {
		}
	};
	
	// account layout
	private RelativeLayout mAccountLayout;
	// general setting layout
	private RelativeLayout mGeneralSettingLayout;	
	// photo image view
	private NetImageView mPhotoImageView;
	// name
	private TextView mNameTextView;
	// location
	private TextView mLocationTextView;
	// sex image view
	private ImageView mSexImageView;
	// contact us
	private RelativeLayout mContactUsLayout;
	// promise
	private RelativeLayout mPromiseLayout;
	// about
	private RelativeLayout mAboutLayout;
	// wish
	private RelativeLayout mWishLayout;
	// purchase
	private RelativeLayout mPurchaseLayout;

	private LinearLayout mRecommendLayout;
	
	private LinearLayout mAuthenticLayout;
	
	private LinearLayout mConsignmentLayout;
	
	private LinearLayout mOrderLayout;
	// scroll view
	private PullToRefreshScrollView mScrollView;
	// parser call back
	private InterfaceDefine.ParserCallback mParserCallback = new InterfaceDefine.ParserCallback() {

		@Override
		public void callback(int ret) {
			// The refresh indicator is stopped for every result, including failures, so a pull
			// never stays spinning; the profile views are refilled only on success.
			mScrollView.onRefreshComplete();
			if (Define.STATE_SUCCESS == ret) {
				setAccountData();
			}
		}
	};
	
	private View.OnClickListener mMessageDialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The layout is inflated with no parent, and the view returned here is what the fragment
		// shows.
		mRootView = inflater.inflate(R.layout.fragment_mine, null);
		// The whole tree is rescaled before init looks up any child views.
		ScreenAdapterHelper.getInstance(GeneralHelper.getApplicationContext()).deepRelayout(mRootView);
		init();
		return mRootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//跳转到我的寄售列表
		if(SaleOrderParser.getInstance().getUploadFlag()) {
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_MY_CONSIGNMENT, null);
			// The flag is cleared after the jump, so the redirect happens once each time the flag
			// is set; without this every resume would reopen the list.
			SaleOrderParser.getInstance().setUploadFlag(false);
		}
	}
	
	
	 // init
    private void init() {
    	
    	mTitleView = (TitleView) mRootView.findViewById(R.id.fragment_mine_view_title);
    	mTitleView.setTitleType(Define.TitleType.TYPE_ONLY_RIGHT_IMAGE);
    	mTitleView.setTitle(getString(R.string.mine_text_title), R.drawable.customerservice_img_normal);
    	mTitleView.setCallback(mTitleViewInterface);
    	
    	// account layout
    	mAccountLayout = (RelativeLayout) mRootView.findViewById(R.id.fragment_mine_layout_account);
    	mAccountLayout.setOnClickListener(this);
    	// general setting layout
    	mGeneralSettingLayout = (RelativeLayout) mRootView.findViewById(R.id.fragment_mine_layout_general);
    	mGeneralSettingLayout.setOnClickListener(this);
    	// photo image
    	mPhotoImageView = (NetImageView) mRootView.findViewById(R.id.fragment_mine_img_photo);
    	// name text view
    	mNameTextView = (TextView) mRootView.findViewById(R.id.fragment_mine_text_nickname);
    	// location text view
    	mLocationTextView = (TextView) mRootView.findViewById(R.id.fragment_mine_text_location);
    	// sex image view
    	mSexImageView = (ImageView) mRootView.findViewById(R.id.fragment_mine_img_sex);
    	// account layout
    	mAccountLayout = (RelativeLayout) mRootView.findViewById(R.id.fragment_mine_layout_account);
    	// scroll view
    	mScrollView = (PullToRefreshScrollView) mRootView.findViewById(R.id.fragment_mine_scrollview);
    	// Only pull-down is enabled; there is no pull-up action.
    	mScrollView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);   	
    	mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A new task is needed for every pull, because an AsyncTask instance can be
				// executed only once.
				new RefreshDataTask().execute();
			}
		});
    	mAccountLayout.setOnClickListener(this);
    	// contact us layout
    	mContactUsLayout = (RelativeLayout) mRootView.findViewById(R.id.fragment_mine_layout_contactus);
    	mContactUsLayout.setOnClickListener(this);  	
    	// promise
    	mPromiseLayout = (RelativeLayout) mRootView.findViewById(R.id.fragment_mine_layout_authentic);
    	mPromiseLayout.setOnClickListener(this);
    	// about
    	mAboutLayout = (RelativeLayout) mRootView.findViewById(R.id.fragment_mine_layout_about);
    	mAboutLayout.setOnClickListener(this);
    	// wish
    	mWishLayout = (RelativeLayout) mRootView.findViewById(R.id.fragment_mine_layout_wish);
    	mWishLayout.setOnClickListener(this);
    	// purchase
    	mPurchaseLayout = (RelativeLayout) mRootView.findViewById(R.id.fragment_mine_layout_purchase);
    	mPurchaseLayout.setOnClickListener(this);
    	//我的推荐
    	mRecommendLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_mine_layout_myrecommend);
    	mRecommendLayout.setOnClickListener(this);
    	// 我的鉴定
    	mAuthenticLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_mine_layout_myauthentication);
    	mAuthenticLayout.setOnClickListener(this);
    	// 我的寄售
    	mConsignmentLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_mine_layout_myconsignment);
    	mConsignmentLayout.setOnClickListener(this);
    	// 我的订单
    	mOrderLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_mine_layout_myorder);
    	mOrderLayout.setOnClickListener(this);
    	
    	// The first load comes last, after all views are bound, because the callback writes into
    	// them.
    	getAccountData();
	}
    
    private void onBtnCustomer() {
    	String userId = UserParser.getInstance().getUserId();
    	// With no user id the login page opens instead of the customer centre.
    	if(!TextUtils.isEmpty(userId)) {
    		// The chat user name is the user id with a fixed prefix; for example, id 123 gives
    		// luxus_123.
    		String userName = "luxus_"+UserParser.getInstance().getUserId();
    		String psd = "<CHAT_PASSWORD>";
    		
    		LogHelper.debugLog("MineFragment", "user name: "+userName);
    		// 调用sdk登陆方法登陆聊天服务器
    		EMChatManager.getInstance().login(userName, psd, new EMCallBack() {

    			// The customer centre opens only after the chat login succeeds.
    			@Override
    			public void onSuccess() {
    				// 登陆成功，进入客服中心
    				StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_CUSTOMER_CENTER, null);
    			}

    			@Override
    			public void onProgress(int progress, String status) {
    				
    			}

    			@Override
    			public void onError(int code, final String message) {
    				// A failed login is only logged, and no page is opened.
    				LogHelper.debugLog("MineFragment", "go to customer error: "+message);
    			}
    		});
    	} else {
    		StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_LOGIN_MAIN, null);
    	}
    }
    
    // set account data
    private void setAccountData() {
    	// The account is read from the cached sign-up in UserParser; if there is no sign-up, or it
    	// has no user, the views keep what they already show.
    	Define.AccountInfo account = null;
    	Define.UserSignUp user = UserParser.getInstance().getUserSignup();
    	if (null != user) {
    		account = user.user;
    	}
    	if (null != account) {
    		// Each view is checked on its own, so a missing view skips only its own field.
    		if (null != mPhotoImageView) {
    			mPhotoImageView.setSrc(account.photo);
    		}
   			if (null != mNameTextView) {
   				mNameTextView.setText(account.nickname);
   			}
   			if (null != mLocationTextView) {
   				mLocationTextView.setText(account.location);
   			}
   			if (null != mSexImageView) {
   				// The male icon is the default; the female icon is used only when the sex text
   				// matches the female value, ignoring case.
   				int resId = R.drawable.mine_img_male;
   				if (account.sex.equalsIgnoreCase("女")) {
   					resId = R.drawable.mine_img_female;
   				}
   				mSexImageView.setImageResource(resId);
   			}
    	}
    }
    
    // get account data
    private void getAccountData() {
    	// The request reports back through mParserCallback, which stops the pull indicator and
    	// calls setAccountData on success.
    	ParserHelper.getParserHelper().userShow(mParserCallback);
    }
    
    // refresh data
    private void refreshData() {
    	// What 0 is the only code mHandler acts on. Sending it hands the request from the task's
    	// worker thread to the handler's looper thread.
    	mHandler.sendEmptyMessage(0);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// One map is shared by the about and promise cases, which clear it before filling it; the
		// order case builds its own map.
		Map<String, Object> data = new HashMap<String, Object>();
		
		switch (id) {			
		// This id belongs to the contact-us popup's OK button, not to this layout. The click
		// reaches here because showPopup gets this fragment as its listener, and it dials the
		// contact number.
		case R.id.popup_ok_btn:
			String number = GeneralHelper.getString(R.string.number_contact_us);
			UtilHelper.call(getActivity(), number);
			break;
		case R.id.fragment_mine_layout_account:
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PERSONAL_MAIN_SETTING, null);
			break;
			
		case R.id.fragment_mine_layout_myorder:
			// The order list opens in the web page, with a fixed title and a URL from
			// getMyOrderUrl(true).
			Map<String , Object> map = new HashMap<String, Object>();
			map.put("title", "我的订单");
			String url = UtilHelper.getMyOrderUrl(true);
			map.put("url", url);		
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB, map);
			
			break;
			
		case R.id.fragment_mine_layout_myconsignment:
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_MY_CONSIGNMENT, null);
			break;
	
		case R.id.fragment_mine_layout_myauthentication:
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_MY_AUTHENTICATION, null);
			break;
			
		case R.id.fragment_mine_layout_myrecommend:
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_MY_RECOMMEND, null);
			break;
			
		case R.id.fragment_mine_layout_purchase:
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PURCHASE, null);
			break;
		case R.id.fragment_mine_layout_wish:
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WISH_LIST, null);
			break;
		case R.id.fragment_mine_layout_about:
			// Clearing first means only title and url are passed to the web page.
			data.clear();
			data.put("title", getString(R.string.mine_text_about));
			data.put("url", getString(R.string.url_about));
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB, data);
			break;
		case R.id.fragment_mine_layout_authentic:
			data.clear();
			data.put("title", getString(R.string.mine_text_authentic));
			data.put("url", getString(R.string.url_promise));
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB, data);
			break;
		case R.id.fragment_mine_layout_contactus:
			String title = GeneralHelper.getString(R.string.title_contact_us_dialog);
			String content = GeneralHelper.getString(R.string.content_contact_us_dialog);
			// Passing this routes the popup's button clicks back into this method, where
			// popup_ok_btn is handled.
			MessageHelper.getInstance().showPopup(getActivity(), title, content, this);
			break;
		case R.id.fragment_mine_layout_general:
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_GENERAL_SETTING, null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The background step does not load anything itself. It only posts a message, so the actual
	 * request is made by mHandler on its own thread.
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			refreshData();
			return null;
		}
		
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * getAccountData runs there and not on the AsyncTask worker.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// This is the same request init makes, so a refresh ends through mParserCallback
				// like the first load.
				getAccountData();
				break;

			default:
				break;
			}
		}
	};
}
