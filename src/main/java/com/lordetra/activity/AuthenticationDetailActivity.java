/*
 * Shows one authentication post (author, time, description, photo pager with page dots, result and
 * comments) and lets the user comment, reply, share and, on their own post, edit it. onCreate
 * reads the post from the page helper's stored page info. If the post lacks author data, it first
 * fetches the full post, and that callback fills the views and then posts a handler message that
 * loads comments; otherwise it fills the views and loads comments directly. Pull-to-refresh runs
 * an AsyncTask whose only work is posting that same message, so comment loading always starts on
 * the handler's thread. Reply mode lives in mUser and mIsReplay, set by tapping a comment and read
 * when sending.
 */
package com.lordetra.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.Define.INFO_COMMENT;
import com.lordetra.baseFunction.Define.UserInfo;
import com.lordetra.baseFunction.Define.ValidateInfo;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.InterfaceDefine.CommentClickCallback;
import com.lordetra.baseFunction.InterfaceDefine.ParserCallback;
import com.lordetra.baseFunction.InterfaceDefine.TitleViewInterface;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.UtilHelper;
import com.lordetra.baseFunction.ValidateParser;
import com.lordetra.baseView.NetImageView;
import com.lordetra.baseView.PictureBrowseView;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.UserParser;
import com.lordetra.module.home.BannerAdapter;
import com.lordetra.viewModule.authenticate.CommentItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthenticationDetailActivity extends BaseActivity implements OnPageChangeListener, OnClickListener{

	private PullToRefreshScrollView mScrollView;
	private TitleView mTitleView;
	private NetImageView mPhotoImageView;
	private TextView mNameTextView;
	private TextView mTimeTextView;
	private TextView mDescriptionTextView;
	private LinearLayout mAuthenticationResultLayout;
	private TextView mResultTextView;
	private LinearLayout mCommentLayout;
	private ViewPager mPicturesViewPager;
	private EditText mCommentEditText;
	private PictureBrowseView mPictureBrowseView;
	private TextView mBtnSend;
	private TextView mEditTextView;
	/**
	 * The post being shown; mGetValidateInfoCB replaces it with the fetched post when the
	 * passed-in one has no author id.
	 */
	private ValidateInfo mData;
	private UserInfo mUser; //被回复用户
	/**
	 * Stays as set by the last clickComment call; sending does not reset it, so later sends keep
	 * replying to the same user.
	 */
	private boolean mIsReplay = false; //是否为回复模式

	private View mRootView;

	private LinearLayout mPointsLayout;
	/**
	 * One dot per photo, in the same order as mViews, so dot i marks page i.
	 */
	private ArrayList<ImageView> mListDots;
	/**
	 * Index of the page whose dot is currently disabled, meaning shown as current.
	 */
	private int mCurrentIndex;
	private List<View> mViews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised here, before clickRightImage can open the share menu.
		ShareSDK.initSDK(this);
		mRootView = LayoutInflater
				.from(this)
				.inflate(R.layout.activity_authentication_detail, null);
		// The inflated tree is rescaled before it is attached, so every view is already sized for
		// this screen.
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);

		init();
		// The map is whatever was stored under this page ID when the page was opened; if it is
		// null, nothing is filled in or loaded.
		Map<String, Object> data = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_AUTHENTICATE_DETAIL);
		if (data != null) {
			mData = (Define.ValidateInfo) data.get("validate");
			// Without an author id the views cannot be filled, so the full post is fetched first,
			// and comments load only after that fetch succeeds.
			if (mData.user == null || mData.user.id == null) {
				ParserHelper.getParserHelper().requestOneAuthenInfo(
						mData.id, mGetValidateInfoCB);
			} else {
				setData();
				getCommentList();
			}
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open picture browser and only then leaves the page.
		backPage();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.activity_authentication_detail_text_send:
			onBtnSend();
			break;
		case R.id.activity_authentication_detail_text_edit:
			// The edit page receives the current post under "value" and the fixed category "bag".
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("value", mData);
			data.put("category", "bag");
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_START_AUTHENTICATION, data);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dot row in step with swipes.
		setCurDot(position);
	}

	/**
	 * The comment targets the post author with type "0"; in reply mode it targets the tapped user
	 * with type "1". On success, mSendCommentCB inserts the new comment at the top.
	 */
	private void onBtnSend() {
		String puserid = mData.user.id;
		String type = "0";
		
		if (mIsReplay) {
			puserid = mUser.id;
			type = "1";
		}
		String validateid = mData.id;
		String text = mCommentEditText.getText().toString();
		// The input is cleared before the request is sent, so the typed text survives only in the
		// local variable.
		mCommentEditText.setText("");

		InputMethodManager imm = (InputMethodManager) getSystemService(  
			    Context.INPUT_METHOD_SERVICE); 

		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
		ParserHelper.getParserHelper().requestSetComment(
				puserid, validateid, type, text, mSendCommentCB);

	}

	/**
	 * Fills every view from mData and builds one pager page and one dot per photo URL.
	 */
	private void setData() {
		if (mData == null) {
			return;
		}

		mPhotoImageView.setSrc(mData.user.photo);
		mNameTextView.setText(mData.user.nickname);
		
		String time = UtilHelper.getFormateTime(mData.date);
		mTimeTextView.setText(time);

		String userId = UserParser.getInstance().getUserId();
		// The edit button appears only when the logged-in user's id matches the author id,
		// ignoring case.
		if (userId.equalsIgnoreCase(mData.user.id)) {
			mEditTextView.setVisibility(View.VISIBLE);
		} else {
			mEditTextView.setVisibility(View.INVISIBLE);
		}
		
		if (mListDots == null) {
			mListDots = new ArrayList<ImageView>();
		}
		
		if (mViews == null) {
			mViews = new ArrayList<View>();
		}
		
		// Both lists are emptied so a second call rebuilds pages and dots from the current mData.
		mListDots.clear();
		mViews.clear();

		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// For example, three URLs give pages tagged 0, 1 and 2 plus three dots; tapping page 1
		// opens the browser at photo 1.
		for (int i = 0; i < mData.photourls.size(); i++) {
			NetImageView iv = new NetImageView(getApplicationContext());
			iv.setLayoutParams(params);
			iv.setSrc(mData.photourls.get(i));
			iv.setTag(i);
			iv.setScaleType(ScaleType.CENTER_CROP);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag set in the loop is the photo's index in photourls, which is the
					// index the browser expects.
					int index = (Integer) v.getTag();
					if (mPictureBrowseView != null)
						mPictureBrowseView.show(index);
				}
			});
			mViews.add(iv);

			ImageView point = new ImageView(getApplicationContext());
			point.setLayoutParams(params);
			point.setBackgroundResource(R.drawable.home_selector_top);
			mPointsLayout.addView(point);
			mListDots.add(point);
		}

		// The browser receives URLs only when there is at least one photo.
		if (mData.photourls != null && mData.photourls.size() > 0) {
			mPictureBrowseView.setData(mData.photourls);
		}

		mPicturesViewPager.setAdapter(new BannerAdapter(mViews));
		// Page 0 is treated as current after a rebuild.
		mCurrentIndex = 0;
		// The first dot is disabled to mark page 0 as current; a post without photos has no dots.
		if (mListDots.size() > 0) {
			mListDots.get(mCurrentIndex).setEnabled(false);
		}
		mPicturesViewPager.setAdapter(new BannerAdapter(mViews));


		mDescriptionTextView.setText(mData.text);
		
		// A status above zero shows the result text; zero or below hides the whole result block.
		if (mData.status > 0) {
			mAuthenticationResultLayout.setVisibility(View.VISIBLE);
			mResultTextView.setText(mData.result);
		} else {
			mAuthenticationResultLayout.setVisibility(View.GONE);
		}
		
		// The comment area stays hidden until showCommentList or a successful send makes it
		// visible.
		mCommentLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Rebuilds the comment area from the parser's cached list, then adds an end marker. An empty
	 * or null list leaves the area empty and returns before making it visible.
	 */
	private void showCommentList() {
		List<Define.INFO_COMMENT> data = ValidateParser.getInstance().getCommentList().comments;

		mCommentLayout.removeAllViews();
		if (data == null || data.size() <= 0) {
			return;
		}

		INFO_COMMENT comment;
		int count = data.size();
		for (int i = 0; i < count; i++) {
			comment = data.get(i);

			CommentItemView item = new CommentItemView(this);
			item.setData(comment);
			// Each item shares the same callback, so tapping any comment switches the input into
			// reply mode for that comment's user.
			item.setCommentClickCallback(mCommentClickCallback);
			mCommentLayout.addView(item);
		}

		//展示已经到底
		TextView prompt = new TextView(AuthenticationDetailActivity.this);
		// Width, height, margins and text size all pass through the screen adapter, so they scale
		// the same way as the inflated layout.
		LayoutParams promitLp = new LayoutParams(
				ScreenAdapterHelper.getInstance(this).getResizedValue(1080),
				ScreenAdapterHelper.getInstance(this).getResizedValue(40));
		promitLp.topMargin = ScreenAdapterHelper.getInstance(this).getResizedValue(60);
		promitLp.bottomMargin = ScreenAdapterHelper.getInstance(this).getResizedValue(30);
		prompt.setText("已经到底了");
		prompt.setGravity(Gravity.CENTER);
		// The unit is raw pixels because the size has already been resized by the adapter.
		prompt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenAdapterHelper.getInstance(this).getResizedValue(36));

		prompt.setTextColor(getResources().getColor(R.color.color_appraise_goodsname));
		prompt.setLayoutParams(promitLp);
		mCommentLayout.addView(prompt);

		mCommentLayout.setVisibility(View.VISIBLE);
	}

	private void init() {

		mTitleView = (TitleView) mRootView.findViewById(R.id.activity_authentication_detail_titleview);
		mPhotoImageView = (NetImageView) mRootView.findViewById(R.id.activity_authentication_detail_img_photo);
		mNameTextView = (TextView) mRootView.findViewById(R.id.activity_authentication_detail_text_name);
		mTimeTextView = (TextView) mRootView.findViewById(R.id.activity_authentication_detail_text_time);
		mDescriptionTextView = (TextView) mRootView.findViewById(R.id.activity_authentication_detail_text_description);
		mAuthenticationResultLayout = (LinearLayout) mRootView.findViewById(R.id.activity_authentication_detail_layout_authenticate);
		mResultTextView = (TextView) mRootView.findViewById(R.id.activity_authentication_detail_text_authentication_info);
		mCommentLayout = (LinearLayout) mRootView.findViewById(R.id.activity_authentication_detail_layout_comment);
		mPicturesViewPager = (ViewPager) mRootView.findViewById(R.id.activity_authentication_detail_view_pictures);
		mPointsLayout = (LinearLayout) mRootView.findViewById(R.id.activity_authentication_detail_layout_points);
		mCommentEditText = (EditText) mRootView.findViewById(R.id.activity_authentication_detail_edit_comment);
		// Looked up through the activity rather than mRootView; both find it because mRootView is
		// the content view.
		mPictureBrowseView = 
				(PictureBrowseView)findViewById(R.id.activity_authentication_detail_picture_browse);
		
		mBtnSend = (TextView) mRootView.findViewById(R.id.activity_authentication_detail_text_send);
		mScrollView = (PullToRefreshScrollView) mRootView.findViewById(R.id.activity_authentication_detail_scrollview);
		mEditTextView = (TextView) mRootView.findViewById(R.id.activity_authentication_detail_text_edit);
		// Hidden until setData checks whether the viewer is the author.
		mEditTextView.setVisibility(View.INVISIBLE);

		mTitleView.setTitleType(Define.TitleType.TYPE_TWO_IMAGE);
		mTitleView.setTitle(getString(R.string.authentication_detail_title), 
				R.drawable.mine_img_leftarrow, R.drawable.appraise_img_share);

		mTitleView.setCallback(mTitleCallback);

		mPicturesViewPager.setOnPageChangeListener(this);

		mBtnSend.setOnClickListener(this);
		mEditTextView.setOnClickListener(this);
		// Only pull-down is enabled. mGetCommentListCB ends the refresh indicator once the comment
		// request returns.
		mScrollView.setMode(Mode.PULL_DOWN_TO_REFRESH);
		mScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// The background work only posts a message, so the comment request itself starts
				// on the handler's thread.
				new RefreshDataTask().execute();
			}
		});
	}

	private void backPage() {
		// The browser acts as an overlay, so back and the title's left arrow close it before
		// finishing the page.
		if (mPictureBrowseView.isShown()) {
			mPictureBrowseView.hide();
		} else {
			StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_AUTHENTICATE_DETAIL);
		}
	}

	/** 
	 * 设置当前的viewpager的页面位置
	 * @param position
	 */
	private void setCurView(int position) {
		// Positions outside the page list are ignored; with three pages, 3 or -1 does nothing.
		if (position < 0 || position >= mViews.size())
			return;

		mPicturesViewPager.setCurrentItem(position);
	}

	/*
	 * 当前的页面点 
	 */
	private void setCurDot(int position) {
		// Swaps which dot is disabled. With the current index at 0, selecting 2 disables dot 2,
		// re-enables dot 0 and stores 2. Reselecting the current page or passing an out-of-range
		// index changes nothing.
		if (position < 0 || position > mViews.size() - 1 
				|| mCurrentIndex == position) {
			return;
		}

		mListDots.get(position).setEnabled(false);
		mListDots.get(mCurrentIndex).setEnabled(true);
		mCurrentIndex = position;
	}

	private class RefreshDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			refreshData();
			return null;
		}
	}

	/**
	 * Needs mData to be set; results arrive in mGetCommentListCB.
	 */
	private void getCommentList() {
		ParserHelper.getParserHelper().requestCommentList(
				mData.id, mGetCommentListCB);
	}

	private void refreshData() {
		// Runs on the task's background thread; the message moves the comment request onto the
		// handler's thread.
		mHandler.sendEmptyMessage(0);
	}

	private TitleViewInterface mTitleCallback = new TitleViewInterface() {

		@Override
		public void clickRightText() {

		}

		@Override
		public void clickRightImage() {
			// Opens the share menu and fills the parameters per target when the user picks one.
			// Targets that match no branch keep the menu's default parameters.
			final OnekeyShare oks = new OnekeyShare();
			oks.disableSSOWhenAuthorize();

			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {  
				@Override  
				public void onShare(Platform platform, ShareParams paramsToShare) {  				
					// The target's name decides which title, text, image and link are sent.
					String name = platform.getName();
					// A post without photos shares no image.
					String photo = mData.photourls.isEmpty() ? null : mData.photourls.get(0);
					if (SinaWeibo.NAME.equals(name)) {
						paramsToShare.setTitle("奢家-全网最活跃的奢侈品寄卖及鉴定社区");
						paramsToShare.set("description", "奢家-全网最活跃的奢侈品寄卖及鉴定社区");
						paramsToShare.setImageUrl(photo);
						paramsToShare.setUrl(mData.shareurl);
						paramsToShare.setText("我刚刚在#奢家#进行了奢侈品鉴定>>%@ 以后海淘代购奢侈品再也不用担心啦~专业而且免费哦！奢家-全网最活跃的奢侈品寄卖及鉴定社区!下载链接>> https://apps.example/download @ShopOfficial");
					} 
					else if (WechatFavorite.NAME.equals(name)) {
						paramsToShare.setTitle(mData.text);  
						paramsToShare.setText(mData.text);
						paramsToShare.setImageUrl(photo);
						paramsToShare.setUrl(mData.shareurl);
					}
					else if (Wechat.NAME.equals(name)) {
						paramsToShare.setShareType(Platform.SHARE_WEBPAGE);  
						paramsToShare.setTitle(mData.text);  
						paramsToShare.setText(mData.text);
						paramsToShare.setImageUrl(photo);
						paramsToShare.setUrl(mData.shareurl);
					}
					else if (WechatMoments.NAME.equals(name)) {
						// This target uses a fixed image and link instead of the post's own.
						paramsToShare.setShareType(Platform.SHARE_WEBPAGE);  
						paramsToShare.setTitle("奢家-全网最活跃的奢侈品寄卖及鉴定社区，推荐你也试试吧！");  
						paramsToShare.setText(mData.text);
						paramsToShare.setImageUrl("http://cdn.example/icon.jpg");
						paramsToShare.setUrl("http://share.example/share.html");
					}
					else if (Email.NAME.equals(name)) {
						paramsToShare.setText("我刚刚在#奢家#进行了奢侈品鉴定>>%@ 以后海淘代购奢侈品再也不用担心啦~专业而且免费哦！奢家-全网最活跃的奢侈品寄卖及鉴定社区!下载链接>> https://apps.example/download @ShopOfficial");
						paramsToShare.setTitle("奢家-全网最活跃的奢侈品寄卖及鉴定社区");
					}
					else if (ShortMessage.NAME.equals(name)) {
						paramsToShare.setText(mData.text);
						paramsToShare.setTitle("奢家-全网最活跃的奢侈品寄卖及鉴定社区");
					}
				}
			});
			// 启动分享GUI  

			oks.show(GeneralHelper.getApplicationContext());
		}

		@Override
		public void clickLeftText() {

		}

		@Override
		public void clickLeftImage() {
			backPage();
		}
	};

	private CommentClickCallback mCommentClickCallback = new CommentClickCallback() {

		@Override
		public void clickComment(UserInfo info) {
			// A null user turns reply mode off and restores the default hint; otherwise the hint
			// shows the reply label followed by the user's nickname.
			mUser = info;//被回复用户
			if (mUser != null) {
				mIsReplay = true;
			} else {
				mIsReplay = false;	
			}
			
			mCommentEditText.setSelected(true);
			String hind = getString(R.string.hind_comment);
			
			if (mIsReplay) {
				hind = getString(R.string.comment_replay) + " " + mUser.nickname;
			}
			
			mCommentEditText.setHint(hind);

			InputMethodManager imm =
					(InputMethodManager) getSystemService(   
							Context.INPUT_METHOD_SERVICE); 

			// Toggles the soft keyboard so the user can type the comment or reply straight away.
			imm.toggleSoftInput(  
					0,   
					InputMethodManager.HIDE_NOT_ALWAYS);  
		}
	};

	private ParserCallback mGetCommentListCB = new ParserCallback() {

		@Override
		public void callback(int result) {
			// The refresh indicator is stopped whatever the result, so a failed load does not
			// leave it spinning.
			mScrollView.onRefreshComplete();
			
			switch (result) {
			case Define.STATE_SUCCESS:
				showCommentList();
				break;
			default:
				break;
			}

		}
	};

	private ParserCallback mSendCommentCB = new ParserCallback() {

		@Override
		public void callback(int result) {
			switch (result) {
			case Define.STATE_SUCCESS:
				// Only the new comment is added, at index 0 above older ones, instead of reloading
				// the whole list.
				INFO_COMMENT comment = ValidateParser.getInstance().getSentComment();
				CommentItemView item = new CommentItemView(AuthenticationDetailActivity.this);
				item.setData(comment);
				item.setCommentClickCallback(mCommentClickCallback);
				mCommentLayout.addView(item, 0);
				mCommentLayout.setVisibility(View.VISIBLE);

				break;
			default:
				break;
			}
		}
	};

	private ParserCallback mGetValidateInfoCB = new ParserCallback() {

		@Override
		public void callback(int result) {
			switch (result) {
			case Define.STATE_SUCCESS:
				// Replaces the partial post with the fetched one before filling the views, then
				// queues the comment load through the handler.
				mData = ValidateParser.getInstance().getAuthentication();
				setData();
				mHandler.sendEmptyMessage(0);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message 0 loads comments. Both pull-to-refresh and the post-fetch callback send it, so
	 * comment loading has a single entry point.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 0:
				getCommentList();
				break;
			
			default:
				break;
			}
		};
	};
}
