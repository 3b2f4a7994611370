/*
 * Collects a withdrawal request made of account, account holder name and amount, and sends it
 * through takeMoneyToZhiFuBao. Each text field has a clear button that its watcher shows only
 * while the field holds text. onCreate reads the available balance from the page info under
 * "money". submit checks the fields in order, stops at the first failure with a toast, and rejects
 * amounts not above zero or above that balance. The server result arrives in mCallback, which
 * closes the page on success.
 */
package com.lordetra.activity.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetra.activity.BaseActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.MessageHelper;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.UtilHelper;
import com.lordetra.baseView.TitleView;

import java.util.Map;

public class ZhifubaoActivity extends BaseActivity implements View.OnClickListener{
	private View mRootView;
	private TitleView mTitleView;
	private EditText mAccountEditText;
	private EditText mNameEditText;
	private EditText mMoneyEditText;
	private ImageView mAccountClearImageView;
	private ImageView mNameClearImageView;
	private ImageView mMoneyClearImageView;
	private TextView mSubmitTextView;
	/**
	 * Upper bound for a withdrawal, parsed from the page info in onCreate; it stays 0 if the entry
	 * is missing or not a number, and then every positive amount is rejected.
	 */
	private Double mdbTotalMoney = 0d;

	/**
	 * Result of the withdrawal request sent by submit; success shows a toast and closes the page
	 * through onBackPressed, while failure leaves the form filled for another try.
	 */
	private InterfaceDefine.ParserCallback mCallback = new InterfaceDefine.ParserCallback() {
		
		@Override
		public void callback(int error) {
			if (Define.STATE_SUCCESS == error)
			{
				MessageHelper.getInstance().showToast("提现成功");
				onBackPressed();
			}
			else
			{
				MessageHelper.getInstance().showToast("提现失败");
			}
		}
	};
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
	/**
	 * Each of the three watchers only toggles its own field's clear button: invisible for empty
	 * text, visible otherwise.
	 */
	private TextWatcher mAccountTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (null != mAccountClearImageView)
			{
				String account = s.toString();
				if (TextUtils.isEmpty(account))
				{
					mAccountClearImageView.setVisibility(View.INVISIBLE);
				}
				else
				{
					mAccountClearImageView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	private TextWatcher mMoneyTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (null != mMoneyClearImageView)
			{
				String money = s.toString();
				if (TextUtils.isEmpty(money))
				{
					mMoneyClearImageView.setVisibility(View.INVISIBLE);
				}
				else
				{
					mMoneyClearImageView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	private TextWatcher mNameTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (null != mNameClearImageView)
			{
				String name = s.toString();
				if (TextUtils.isEmpty(name))
				{
					mNameClearImageView.setVisibility(View.INVISIBLE);
				}
				else
				{
					mNameClearImageView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(ZhifubaoActivity.this).
				inflate(R.layout.activity_zhifubao, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);

		init();
		Map<String, Object> pageInfo = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_ZHIFUBAO);
		if (null != pageInfo)
		{
			// A missing key hands parseDouble a null and a non-string value fails the cast; both
			// throw and are caught, leaving the balance at 0.
			try
			{
				mdbTotalMoney = Double.parseDouble((String) pageInfo.get("money"));
				
			}
			catch(Exception e){}
		}
	}
	
	@Override
	public void onBackPressed() {
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_ZHIFUBAO);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.activity_zhifubao_img_account_clear:
		{
			mAccountEditText.setText("");
			mAccountClearImageView.setVisibility(View.INVISIBLE);
		}
			break;
		case R.id.activity_zhifubao_img_accountperson_clear:
		{
			mNameEditText.setText("");
			mNameClearImageView.setVisibility(View.INVISIBLE);
		}
			break;
		case R.id.activity_zhifubao_img_money_clear:
		{
			mMoneyEditText.setText("");
			mMoneyClearImageView.setVisibility(View.INVISIBLE);
		}
			break;
		case R.id.activity_zhifubao_text_confirm:
		{
			submit();
		}
			break;
		default:
			break;
		}
	}

	private void init() {
		mAccountEditText = (EditText) mRootView.findViewById(R.id.activity_zhifubao_edit_account);
		mNameEditText = (EditText) mRootView.findViewById(R.id.activity_zhifubao_edit_accountperson);
		mMoneyEditText = (EditText) mRootView.findViewById(R.id.activity_zhifubao_edit_money);
		mAccountClearImageView  = (ImageView) mRootView.findViewById(R.id.activity_zhifubao_img_account_clear);
		mNameClearImageView = (ImageView) mRootView.findViewById(R.id.activity_zhifubao_img_accountperson_clear);
		mMoneyClearImageView  = (ImageView) mRootView.findViewById(R.id.activity_zhifubao_img_money_clear);
		mTitleView  = (TitleView) mRootView.findViewById(R.id.activity_zhifubao_view_title);
		mSubmitTextView  = (TextView) mRootView.findViewById(R.id.activity_zhifubao_text_confirm);

		mSubmitTextView.setOnClickListener(this);
		mAccountClearImageView.setOnClickListener(this);
		mNameClearImageView.setOnClickListener(this);
		mMoneyClearImageView.setOnClickListener(this);

		// Fields start empty, so the clear buttons start hidden; the watchers take over once text
		// is typed.
		mAccountClearImageView.setVisibility(View.INVISIBLE);
		mNameClearImageView.setVisibility(View.INVISIBLE);
		mMoneyClearImageView.setVisibility(View.INVISIBLE);
		
		mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
		mTitleView.setCallback(mTitleViewInterface);
		mTitleView.setTitle(getString(R.string.mine_text_purchase_gotozhifubao));
		mAccountEditText.addTextChangedListener(mAccountTextWatcher);
		mNameEditText.addTextChangedListener(mNameTextWatcher);
		mMoneyEditText.addTextChangedListener(mMoneyTextWatcher);
	}

	private void submit()
	{
		String account = mAccountEditText.getText().toString();
		// Checks run in field order and return at the first failure, so each tap shows at most one
		// toast.
		if (TextUtils.isEmpty(account))
		{
			MessageHelper.getInstance().showToast("请填写帐号");
			return;
		}
		else if (!UtilHelper.isstring(account))
		{
			MessageHelper.getInstance().showToast("请填写合法的帐号");
			return;
		}
		String name = mNameEditText.getText().toString();
		if (TextUtils.isEmpty(name))
		{
			MessageHelper.getInstance().showToast("请填写开户人");
			return;
		}
		
		String money = mMoneyEditText.getText().toString();
		if (TextUtils.isEmpty(money))
		{
			MessageHelper.getInstance().showToast("请填写正取的金额");
			return;
		}
		// Worked example: with a balance of 50, "60" fails the upper bound, "0" and "-5" fail the
		// lower bound, "abc" throws and is caught, and "20.5" passes.
		try
		{
			Double dbMoney = Double.parseDouble(money);
			if (0 >= dbMoney || mdbTotalMoney < dbMoney)
			{
				MessageHelper.getInstance().showToast("请填写正取的金额");
				return;
			}
		}
		catch (Exception e)
		{
			MessageHelper.getInstance().showToast("请填写正取的金额");
			return;
		}

		// The amount is sent as the text the user typed, not as the parsed number.
		ParserHelper.getParserHelper().takeMoneyToZhiFuBao(account, name, money, mCallback);
	}
}
