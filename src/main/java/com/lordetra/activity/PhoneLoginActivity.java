/*
 * Provides the phone login screen. It checks the lengths of the user name and password, then calls
 * ParserHelper.signIn with the name and an MD5 of the password while a progress dialog shows. On
 * success it closes itself and the register and login-main pages. Clear icons next to each field
 * appear only while that field has text, and both back paths close the page through the page
 * helper.
 */
package com.lordetra.activity;

import android.graphics.Paint;
import android.os.Bundle;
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
import com.lordetra.baseFunction.MessageHelper;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.TitleView;

/**
 * Serves as the click listener for the login, forget, register and two clear views, dispatching on
 * view id.
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

	private View mRootView;
	private EditText mUserNameEditText;
	private EditText mPsdEditText;
	private TextView mLoginTextView;
	private TextView mForgetPsdTextView;
	private TextView mRegistTextView;
	private ImageView mClearNumImageView;
	private ImageView mClearPsdImageView;
	private TitleView mTitleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(this).inflate(R.layout.activity_phone_login, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);
		init();
	}

	@Override
	public void onBackPressed() {
		// Closes the page through the page helper by its page id instead of using the default back
		// handling.
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_PHONE_LOGIN);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch(vId) {
		case R.id.activity_phone_login_img_clearnumber:
			mUserNameEditText.setText("");
			break;
		case R.id.activity_phone_login_img_clearpsd:
			mPsdEditText.setText("");
			break;
		case R.id.activity_phone_login_text_login:
			login();
			break;
		case R.id.activity_phone_login_text_forget:
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_RESET_PASSWORD, null);
			break;
		case R.id.activity_phone_login_text_regist:
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_REGIST, null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 手机登录
	 */
	private void login() {
		// Empty strings here, for a missing field, then fail the length checks below, so no
		// request is sent.
		String strUserName = "";
		if(mUserNameEditText != null) {
			strUserName = mUserNameEditText.getText().toString();
		}
		String strPsd = "";
		if(mPsdEditText != null) {
			strPsd = mPsdEditText.getText().toString();
		}
		// Length is counted in chars: "ab" (2) is rejected with a toast, "abc" passes.
		if(TextUtils.isEmpty(strUserName) || strUserName.length() < 3) {
			MessageHelper.getInstance().showToast(getString(R.string.prompt_invalid_username));
			return;
		}
		
		// Passwords shorter than 6 chars, e.g. "12345", stop here with a toast.
		if(TextUtils.isEmpty(strPsd) || strPsd.length() < 6) {
			MessageHelper.getInstance().showToast(getString(R.string.prompt_invalid_password));
			return;
		}
		
		// The password is sent as its MD5 hash; mCallback dismisses the progress dialog shown
		// next.
		ParserHelper.getParserHelper().signIn(strUserName, MD5.GetMD5Code(strPsd), mCallback);
		MessageHelper.getInstance().showProcessing(this, "正在登录");
	}
	
	/**
	 * 初始化界面和数据
	 */
	private void init() {
		mTitleView = (TitleView) mRootView.findViewById(R.id.activity_phone_login_view_title);
		// With the back title type, the title's left image is routed to onBackPressed through
		// mTitleViewInterface.
		mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
		mTitleView.setTitle(getString(R.string.login_button_login));
		mTitleView.setCallback(mTitleViewInterface);
		
		mUserNameEditText = (EditText) mRootView.findViewById(R.id.activity_phone_login_edit_number);
		mPsdEditText = (EditText) mRootView.findViewById(R.id.activity_phone_login_edit_password);
		mLoginTextView = (TextView) mRootView.findViewById(R.id.activity_phone_login_text_login);
		mLoginTextView.setOnClickListener(this);
		mForgetPsdTextView = (TextView) mRootView.findViewById(R.id.activity_phone_login_text_forget);
		mForgetPsdTextView.setOnClickListener(this);
		mRegistTextView = (TextView) mRootView.findViewById(R.id.activity_phone_login_text_regist);
		mRegistTextView.setOnClickListener(this);
		mClearNumImageView = (ImageView) mRootView.findViewById(R.id.activity_phone_login_img_clearnumber);
		mClearPsdImageView = (ImageView) mRootView.findViewById(R.id.activity_phone_login_img_clearpsd);
		mClearNumImageView.setOnClickListener(this);
		mClearPsdImageView.setOnClickListener(this);
		// The watchers toggle the clear icons; until the first edit, the icons keep their
		// layout-defined visibility.
		mUserNameEditText.addTextChangedListener(mUserNameWatcher);
		mPsdEditText.addTextChangedListener(mPsdWatcher);
		// Underlines the register link's text.
		mRegistTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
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
		
		// Only the left image does anything; the other title clicks are left empty.
		@Override
		public void clickLeftImage() {
			onBackPressed();
		}
	};
	
	private TextWatcher mUserNameWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(mClearNumImageView != null) {
				String strUserName = s.toString();
				if(TextUtils.isEmpty(strUserName)) {
					// INVISIBLE rather than GONE keeps the icon's space, so the field's width does
					// not shift as text appears.
					mClearNumImageView.setVisibility(View.INVISIBLE);
				} else {
					mClearNumImageView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	private TextWatcher mPsdWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(mPsdEditText != null) {
				String strPsd = s.toString();
				if(TextUtils.isEmpty(strPsd)) {
					mClearPsdImageView.setVisibility(View.INVISIBLE);
				} else {
					mClearPsdImageView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	private InterfaceDefine.ParserCallback mCallback = new InterfaceDefine.ParserCallback() {
		
		@Override
		public void callback(int error) {
			// Dismissed before branching, so the dialog closes for every result code, including
			// ones neither case handles.
			MessageHelper.getInstance().dismissProcessing();
			switch(error) {
			case Define.STATE_ERROR:
				MessageHelper.getInstance().showToast(getString(R.string.prompt_login_failed));
				break;
			case Define.STATE_SUCCESS:
				// All three login-flow pages are closed, so the page that opened the login flow
				// comes back to the front.
				StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_PHONE_LOGIN);
				StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_REGIST);
				StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_LOGIN_MAIN);
				break;
			}
		}
	};
}
