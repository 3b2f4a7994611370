/*
 * Runs the password reset screen, which collects a phone number, a verification code and a new
 * password, each with a clear icon shown only while the field has text. The get-code button sends
 * a code request and starts a one-second Timer, whose task posts message 0 to mHandler;
 * setLastTime then counts mTimer down on the main thread and re-enables requests at zero. The
 * reset button sends the number, the MD5 of the new password and the code through ParserHelper,
 * and on success mResetPsdCallback finishes the phone login, login main and reset pages. onDestroy
 * calls stopTimer so the timer thread ends with the activity.
 */
package com.lordetra.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.MD5;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.TitleView;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private View mRootView;
	
	private EditText mNumberEditText;
	private EditText mAuthenCodeEditText;
	private EditText mPsdEditText;
	
	private TextView mBtnGetAuthenCode;
	private TextView mBtnRegist;

	private ImageView mNumberClearImageView;
	private ImageView mAuthenCodeClearImageView;
	private ImageView mPsdClearImageView;
	
	private TitleView mTitleView;

	/**
	 * Blocks further code requests from startTimer until setLastTime counts down to zero.
	 */
	private boolean mWaitingAuthenCode = false;
	
	private Timer mGetAuthenCodeTimer;
	private TimerTask mGetAuthenCodeTimerTask;
	/**
	 * Countdown in seconds; startTimer sets it to 100 and each tick lowers it by one before
	 * display.
	 */
	private int mTimer = 100;	
	
	/**
	 * Only the back arrow on the left acts, routed through onBackPressed.
	 */
	private InterfaceDefine.TitleViewInterface mTitleViewInterface = new InterfaceDefine.TitleViewInterface() {
		
		@Override
		public void clickRightText() {
			
		}
		
		@Override
		public void clickRightImage() {
			
		}
		
		@Override
		public void clickLeftText() {
			
		}
		
		@Override
		public void clickLeftImage() {
			onBackPressed();
		}
	};
	
	/*--------------------------------------------------------------------*/
	/*Activity methods*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflated without a parent so ScreenAdapterHelper can adjust the tree before
		// setContentView attaches it; init depends on mRootView being set.
		mRootView = LayoutInflater.from(ResetPasswordActivity.this).inflate(R.layout.activity_reset_password, null);		
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		
		setContentView(mRootView);
		
		init();
	}
	
	@Override
	public void onBackPressed() {
		// Skips super; the page helper finishes PAGE_RESET_PASSWORD instead.
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_RESET_PASSWORD);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no tick reaches mHandler after destroy.
		stopTimer();
	}

	/*--------------------------------------------------------------------*/
	/*interface implements*/
	@Override
	public void onClick(View v) {
		// The view id chooses the action; ids not listed fall to default and are ignored.
		int id = v.getId();
		
		switch (id) {
		case R.id.activity_reset_password_img_clearnumber:
			mNumberEditText.setText("");
			break;
			
		case R.id.activity_reset_password_authencode_img_clearcode:
			mAuthenCodeEditText .setText("");
			break;
			
		case R.id.activity_reset_password_btn_get_authencode:
			clickBtnGetAuthenCode();
			break;
			
		case R.id.activity_reset_password_img_clearpassword:
			mPsdEditText.setText("");
			break;
			
		case R.id.activity_reset_password_btn_resetandlogin:
		{
			// Values go out as typed, with no trimming or empty checks in this method.
			String userName = mNumberEditText.getText().toString();
			String password = mPsdEditText.getText().toString();
			// The server receives the MD5.GetMD5Code result rather than the typed password.
			password = MD5.GetMD5Code(password);
			String authcode = mAuthenCodeEditText.getText().toString();
			// The result comes back through mResetPsdCallback.
			ParserHelper.getParserHelper().resetPassword(userName, password, authcode, mResetPsdCallback);
			break;
		}
			
		default:
			break;
		}
	}

	/*--------------------------------------------------------------------*/
	/*others*/
	private void init () {
		mNumberEditText = (EditText) mRootView.findViewById(R.id.activity_reset_password_edit_number);
		mAuthenCodeEditText = (EditText) mRootView.findViewById(R.id.activity_reset_password_edit_authencode);
		mPsdEditText = (EditText) mRootView.findViewById(R.id.activity_reset_password_edit_password);
		
		mNumberClearImageView = (ImageView) mRootView.findViewById(R.id.activity_reset_password_img_clearnumber);
		mAuthenCodeClearImageView = (ImageView) mRootView.findViewById(R.id.activity_reset_password_authencode_img_clearcode);
		mPsdClearImageView = (ImageView) mRootView.findViewById(R.id.activity_reset_password_img_clearpassword);
		
		mBtnGetAuthenCode = (TextView) mRootView.findViewById(R.id.activity_reset_password_btn_get_authencode);
		mBtnRegist = (TextView) mRootView.findViewById(R.id.activity_reset_password_btn_resetandlogin);
		
		mTitleView = (TitleView) mRootView.findViewById(R.id.activity_reset_password_view_title);
		
		mNumberEditText.addTextChangedListener(mNumberWatcher);
		mAuthenCodeEditText.addTextChangedListener(mAuthenCodeWatcher);
		mPsdEditText.addTextChangedListener(mPsdWatcher);
		
		mNumberClearImageView.setOnClickListener(this);
		mAuthenCodeClearImageView.setOnClickListener(this);
		mPsdClearImageView.setOnClickListener(this);
		mBtnGetAuthenCode.setOnClickListener(this);
		mBtnRegist.setOnClickListener(this);
		
		mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
		mTitleView.setTitle(getString(R.string.reset_password_age_title));
		mTitleView.setCallback(mTitleViewInterface);
	}
	
	private TextWatcher mNumberWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Hides the clear icon for an empty field and shows it otherwise; the code and
			// password watchers below follow the same rule.
			String temp = s.toString();
			if (TextUtils.isEmpty(temp)) {
				mNumberClearImageView.setVisibility(View.INVISIBLE);
			} else {
				mNumberClearImageView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private TextWatcher mAuthenCodeWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String temp = s.toString();
			if (TextUtils.isEmpty(temp)) {
				mAuthenCodeClearImageView.setVisibility(View.INVISIBLE);
			} else {
				mAuthenCodeClearImageView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private TextWatcher mPsdWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String temp = s.toString();
			if (TextUtils.isEmpty(temp)) {
				mPsdClearImageView.setVisibility(View.INVISIBLE);
			} else {
				mPsdClearImageView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Ignored while a countdown runs. The request takes a null callback and the countdown starts
	 * right away, whatever the reply.
	 */
	private void clickBtnGetAuthenCode () {
		if (!mWaitingAuthenCode) {
			String phoneNumber = mNumberEditText.getText().toString();
			ParserHelper.getParserHelper().getAuthCode(phoneNumber, null);
			startTimer();
		}
	}
	
	/**
	 * The button shows 100 at once, since the first tick comes only after 1000 ms, with later
	 * ticks every 1000 ms.
	 */
	private void startTimer () {
		mTimer = 100;
		mWaitingAuthenCode = true;		
		if (mGetAuthenCodeTimer == null) {
			mGetAuthenCodeTimer = new Timer();
		}
		
		if (mGetAuthenCodeTimerTask == null) {
			mGetAuthenCodeTimerTask = new TimerTask() {				
				@Override
				public void run() {
					// The timer thread must not touch views, so it only posts message 0 to the
					// main-thread handler.
					mHandler.sendEmptyMessage(0);
				}
			};
		}
		
		String lastTime = mTimer + getString(R.string.login_regist_regetcode);
		mBtnGetAuthenCode.setText(lastTime);
		
		mGetAuthenCodeTimer.schedule(mGetAuthenCodeTimerTask, 1000, 1000);
		
	}
	
	/**
	 * Null checks allow calls with no countdown running; clearing both fields makes the next
	 * startTimer build new ones, because cancelled ones cannot be reused.
	 */
	private void stopTimer () {
		if (mGetAuthenCodeTimer != null) {
			mGetAuthenCodeTimer.cancel();
			mGetAuthenCodeTimer = null;
		}
		if (mGetAuthenCodeTimerTask != null) {
			mGetAuthenCodeTimerTask.cancel();
			mGetAuthenCodeTimerTask = null;
		}
	}
	
	/**
	 * For example, the 100th tick lowers mTimer from 1 to 0, which stops the timer, restores the
	 * get-code label and allows a new request.
	 */
	private void setLastTime() {
		mTimer--;
		if (mTimer > 0) {
			String lastTime = mTimer + getString(R.string.login_regist_regetcode);
			mBtnGetAuthenCode.setText(lastTime);
		} else {
			stopTimer();
			mBtnGetAuthenCode.setText(getString(R.string.login_regist_getcode));
			mWaitingAuthenCode = false;
		}
	}

	/**
	 * On success it finishes the phone login, login main and reset pages in that order; other
	 * results leave this page open with no message.
	 */
	private InterfaceDefine.ParserCallback mResetPsdCallback = new InterfaceDefine.ParserCallback() {
		@Override
		public void callback(int error) {
			if (Define.STATE_SUCCESS == error) {
				StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_PHONE_LOGIN);
				StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_LOGIN_MAIN);
				StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_RESET_PASSWORD);
			}
		}
	};
	
	/**
	 * Bound to the main thread where the activity is built; message 0 drives the countdown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setLastTime();
				break;

			default:
				break;
			}
		};
	};
}
