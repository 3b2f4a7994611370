/*
 * Runs the sign-up screen. It inflates and adjusts the layout, then wires four input fields with
 * clear icons, an agreement toggle, links to the login page and the agreement web page, and a
 * button that requests a verification code. A code request starts a java.util.Timer whose task
 * posts message 0 to mHandler once a second, so setLastTime counts mTimer down on the main thread
 * and reopens the button at zero. Completing sign-up sends the number, the password's MD5, the
 * nickname and the code through ParserHelper, and mSignUpCallback closes the login-main and
 * register pages on success. stopTimer runs on destroy so no ticks arrive afterwards.
 */
package com.lordetra.activity;

import android.graphics.Paint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.MD5;
import com.lordetra.baseFunction.MessageHelper;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.TitleView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private View mRootView;

	private EditText mNumberEditText;
	private EditText mAuthenCodeEditText;
	private EditText mPsdEditText;
	private EditText mNicknameEditText;
	private TextView mBtnGetAuthenCode;
	private TextView mBtnRegist;
	private TextView mLoginTextView;
	private TextView mProtocalTextView;

	private ImageView mNumberClearImageView;
	private ImageView mAuthenCodeClearImageView;
	private ImageView mPsdClearImageView;
	private ImageView mNicknameClearImageView;
	private RelativeLayout mProtocalCheckLayout;
	private ImageView mProtocalCheckFlagImageView;

	private TitleView mTitleView;

	/**
	 * Starts ticked; init calls changeProtocalFlag so the check image matches this value before
	 * any click.
	 */
	private boolean mProtocalChecked = true;
	/**
	 * Set by startTimer and cleared only when setLastTime reaches zero; while it is set,
	 * clickBtnGetAuthenCode ignores taps, so only one code request and countdown run at a time.
	 */
	private boolean mWaitingAuthenCode = false;
	
	/**
	 * Created lazily in startTimer and set to null by stopTimer, so each new countdown builds
	 * fresh objects; a cancelled Timer or TimerTask cannot be scheduled again.
	 */
	private Timer mGetAuthenCodeTimer;
	private TimerTask mGetAuthenCodeTimerTask;
	/**
	 * Seconds left before the code can be requested again. startTimer resets it to 100 and each
	 * tick decrements it before display, so the button reads 100, 99 and so on down to 1, and
	 * reopens on the 100th tick.
	 */
	private int mTimer = 100;
	
	/**
	 * Only the left image does anything; it goes through onBackPressed, so the title bar and the
	 * back key close the page the same way.
	 */
	private InterfaceDefine.TitleViewInterface mTitleViewInterface= new InterfaceDefine.TitleViewInterface() {
		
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
		
		// Inflated without a parent so ScreenAdapterHelper can adjust the whole tree before
		// setContentView attaches it.
		mRootView = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.activity_regist, null);		
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		
		setContentView(mRootView);
		
		// init finds views through mRootView, so it must follow inflation.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so the timer thread stops posting ticks to mHandler once the
		// activity is gone.
		stopTimer();
	}
	
	@Override
	public void onBackPressed() {
		// Does not call super; instead it asks the page helper to finish PAGE_REGIST.
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_REGIST);
	}
	
	/*--------------------------------------------------------------------*/
	/*interface implements*/
	@Override
	public void onClick(View v) {
		// One listener serves every clickable view set up in init; the view id picks the action,
		// and unknown ids fall to default and do nothing.
		int id = v.getId();
		
		switch (id) {
		case R.id.activity_regist_img_clearnumber:
			// Clearing the text fires mNumberWatcher, which then hides this same clear icon.
			mNumberEditText.setText("");
			break;
			
		case R.id.activity_regist_authencode_img_clearcode:
			mAuthenCodeEditText .setText("");
			break;
			
		case R.id.activity_regist_btn_get_authencode:
			clickBtnGetAuthenCode();
			break;
			
		case R.id.activity_regist_img_clearpassword:
			mPsdEditText.setText("");
			break;
			
		case R.id.activity_regist_nickname_img_clearcode:
			mNicknameEditText.setText("");
			break;
			
		case R.id.activity_regist_text_complete_regist:
		{
			// Signing up needs the agreement ticked.
			if (!mProtocalChecked) {
				MessageHelper.getInstance().showToast("请先阅读并同意用户协议");
				break;
			}
			// Fields are read exactly as typed; this method does no trimming and no empty or
			// format checks.
			String userName = mNumberEditText.getText().toString();
			String password = mPsdEditText.getText().toString();
			// Only the MD5.GetMD5Code result is passed on, not the typed password.
			password = MD5.GetMD5Code(password);
			String authcode = mAuthenCodeEditText.getText().toString();
			String nickName = mNicknameEditText.getText().toString();
			// The outcome of the request arrives later in mSignUpCallback.
			ParserHelper.getParserHelper().userSignup(userName, password, nickName, authcode, mSignUpCallback);
			break;
		}
			
		case R.id.activity_regist_text_login:
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PHONE_LOGIN, null);
			break;
			
		case R.id.activity_regist_layout_protocol_flag:
			// Flips the flag and redraws the check image; the flag is read only when the sign-up
			// button is tapped.
			mProtocalChecked = !mProtocalChecked;
			changeProtocalFlag();
			break;
			
		case R.id.activity_regist_text_protocal:
		{
			// Hands PAGE_WEB the page title and the agreement address under the keys title and
			// url.
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("title", getString(R.string.protocal_page_title));
			data.put("url", getString(R.string.url_regist_agreement));
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB, data);
			break;
		}
			
		default:
			break;
		}
	}

	/*--------------------------------------------------------------------*/
	/*others*/
	private TextWatcher mNumberWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Shows the clear icon only while the field has text; the other three watchers do the
			// same for their own fields.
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
	
	private TextWatcher mNickNameWatcher = new TextWatcher() {
		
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
				mNicknameClearImageView.setVisibility(View.INVISIBLE);
			} else {
				mNicknameClearImageView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private void init () {
		mNumberEditText = (EditText) mRootView.findViewById(R.id.activity_regist_edit_number);
		mAuthenCodeEditText = (EditText) mRootView.findViewById(R.id.activity_regist_edit_authencode);
		mPsdEditText = (EditText) mRootView.findViewById(R.id.activity_regist_edit_password);
		mNicknameEditText = (EditText) mRootView.findViewById(R.id.activity_regist_edit_nickname);
		mNumberClearImageView = (ImageView) mRootView.findViewById(R.id.activity_regist_img_clearnumber);
		mAuthenCodeClearImageView = (ImageView) mRootView.findViewById(R.id.activity_regist_authencode_img_clearcode);
		mPsdClearImageView = (ImageView) mRootView.findViewById(R.id.activity_regist_img_clearpassword);
		mNicknameClearImageView = (ImageView) mRootView.findViewById(R.id.activity_regist_nickname_img_clearcode);
		mBtnGetAuthenCode = (TextView) mRootView.findViewById(R.id.activity_regist_btn_get_authencode);
		mBtnRegist = (TextView) mRootView.findViewById(R.id.activity_regist_text_complete_regist);
		mLoginTextView = (TextView) mRootView.findViewById(R.id.activity_regist_text_login);
		mProtocalTextView = (TextView) mRootView.findViewById(R.id.activity_regist_text_protocal);
		mProtocalCheckLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_regist_layout_protocol_flag);
		mProtocalCheckFlagImageView = (ImageView) mRootView.findViewById(R.id.activity_regist_img_protocal_flag);
		mTitleView = (TitleView) mRootView.findViewById(R.id.activity_regist_view_title);

		mNumberEditText.addTextChangedListener(mNumberWatcher);
		mAuthenCodeEditText.addTextChangedListener(mAuthenCodeWatcher);
		mPsdEditText.addTextChangedListener(mPsdWatcher);
		mNicknameEditText.addTextChangedListener(mNickNameWatcher);
		
		mNumberClearImageView.setOnClickListener(this);
		mAuthenCodeClearImageView.setOnClickListener(this);
		mPsdClearImageView.setOnClickListener(this);
		mNicknameClearImageView.setOnClickListener(this);
		mBtnGetAuthenCode.setOnClickListener(this);
		mBtnRegist.setOnClickListener(this);
		mProtocalCheckLayout.setOnClickListener(this);
		mLoginTextView.setOnClickListener(this);
		mProtocalTextView.setOnClickListener(this);
		
		// setFlags replaces the paint's whole flag set with the underline flag.
		mLoginTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mProtocalTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
		mTitleView.setTitle(getString(R.string.login_regist_title));
		mTitleView.setCallback(mTitleViewInterface);
		
		changeProtocalFlag();
	}
	
	/**
	 * Runs on the main thread once per tick through mHandler. For example, after startTimer sets
	 * 100, the first tick makes it 99 and shows 99 with the resend suffix; the tick that brings it
	 * to 0 stops the timer, restores the get-code text and clears mWaitingAuthenCode.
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
	 * 改变协议勾选情况。
	 */
	private void changeProtocalFlag () {
		if (mProtocalChecked) {
			mProtocalCheckFlagImageView.setImageResource(R.drawable.transfer_img_protocal_select);
		} else {
			mProtocalCheckFlagImageView.setImageResource(R.drawable.transfer_img_protocal_unselect);
		}
	}
	
	/**
	 * Taps during a countdown are ignored. The code request passes a null callback, and startTimer
	 * runs right after it, so the countdown starts without waiting for any reply.
	 */
	private void clickBtnGetAuthenCode () {
		if (!mWaitingAuthenCode) {
			String phoneNumber = mNumberEditText.getText().toString();
			ParserHelper.getParserHelper().getAuthCode(phoneNumber, null);
			startTimer();
		}
	}
	
	/**
	 * Shows the first value at once because the task first runs after 1000 ms, then every 1000 ms.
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
					// Timer runs its tasks on its own thread, so the view update is handed to
					// mHandler instead of being done here.
					mHandler.sendEmptyMessage(0);
				}
			};
		}
		
		String lastTime = mTimer + getString(R.string.login_regist_regetcode);
		mBtnGetAuthenCode.setText(lastTime);
		
		mGetAuthenCodeTimer.schedule(mGetAuthenCodeTimerTask, 1000, 1000);
		
	}
	
	/**
	 * The null checks let this run when no countdown exists, such as from onDestroy before any
	 * code request; setting both fields to null lets startTimer create new ones.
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
	 * Only success is handled: it finishes the login main page and then this page. Any other
	 * result leaves the screen open, and no message is shown here.
	 */
	private InterfaceDefine.ParserCallback mSignUpCallback = new InterfaceDefine.ParserCallback() {
		@Override
		public void callback(int error) {
			if (error == Define.STATE_SUCCESS) {
				StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_LOGIN_MAIN);
				StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_REGIST);
			}
		}
	};
	
	/**
	 * Created along with the activity on the main thread, so messages are handled there; what 0 is
	 * the countdown tick.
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
