/*
 * Collects a bank name, card number, holder name and amount, checks them in order and sends a
 * withdrawal request to the card. A success toast closes the page, while a failure toast leaves
 * the form as it was. The balance limit is read from the page info after the views are bound, and
 * submit compares the typed amount against it. Each of the four fields gets its own
 * ClearIconWatcher, so its clear icon follows the field's text, and a tap on an icon empties that
 * field. Both back paths end in the page helper's finishPage for the card page.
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

/**
 * Withdrawal to a bank card, the card twin of ZhifubaoActivity: bank, card number, holder and
 * amount, the amount limited by the balance passed as "money".
 */
public class BankActivity extends BaseActivity implements View.OnClickListener{
	private View mRootView;
	private TitleView mTitleView;
	private EditText mBankEditText;
	private EditText mCardEditText;
	private EditText mNameEditText;
	private EditText mMoneyEditText;
	private ImageView mBankClearImageView;
	private ImageView mCardClearImageView;
	private ImageView mNameClearImageView;
	private ImageView mMoneyClearImageView;
	private TextView mSubmitTextView;
	/**
	 * Upper bound for the amount. It stays 0 when there is no page info or "money" does not parse,
	 * and then every amount is rejected, since any value is either at most 0 or above 0.
	 */
	private Double mdbTotalMoney = 0d;

	private InterfaceDefine.ParserCallback mCallback = new InterfaceDefine.ParserCallback() {
		
		@Override
		public void callback(int error) {
			// Only a success code closes the page; any other code leaves all four fields filled
			// for another try.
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
	 * Shows its clear icon only while its field has text, and hides it when the field is emptied.
	 */
	private class ClearIconWatcher implements TextWatcher {
		/**
		 * The icon this watcher owns. A separate watcher is made for each field, so the four icons
		 * never share state.
		 */
		private ImageView mClearImageView;

		ClearIconWatcher(ImageView clearImageView) {
			mClearImageView = clearImageView;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The whole text is checked after each edit, so pasting or clearing updates the icon
			// the same way as typing.
			if (TextUtils.isEmpty(s.toString()))
			{
				mClearImageView.setVisibility(View.INVISIBLE);
			}
			else
			{
				mClearImageView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(BankActivity.this).
				inflate(R.layout.activity_bank, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);

		// The views are bound before the page info is read; the balance is only used later, when
		// submit runs.
		init();
		Map<String, Object> pageInfo = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_CARD);
		if (null != pageInfo)
		{
			// A missing entry, a value that is not a String or text that does not parse is
			// swallowed here, leaving the limit at 0.
			try
			{
				// The entry must be a String, as PurchaseTransferItemView puts it.
				mdbTotalMoney = Double.parseDouble((String) pageInfo.get("money"));
			}
			catch(Exception e){}
		}
	}
	
	/**
	 * Both the back key and the title's left image close the page through the page helper.
	 */
	@Override
	public void onBackPressed() {
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_CARD);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.activity_bank_img_bankname_clear:
		{
			// Setting empty text also triggers the watcher, which hides the icon.
			mBankEditText.setText("");
		}
			break;
		case R.id.activity_bank_img_cardnumber_clear:
		{
			mCardEditText.setText("");
		}
			break;
		case R.id.activity_bank_img_person_clear:
		{
			mNameEditText.setText("");
		}
			break;
		case R.id.activity_bank_img_money_clear:
		{
			mMoneyEditText.setText("");
		}
			break;
		case R.id.activity_bank_text_confirm:
		{
			submit();
		}
			break;
		default:
			break;
		}
	}

	private void init() {
		mBankEditText = (EditText) mRootView.findViewById(R.id.activity_bank_edit_bankname);
		mCardEditText = (EditText) mRootView.findViewById(R.id.activity_bank_edit_cardnumber);
		mNameEditText = (EditText) mRootView.findViewById(R.id.activity_bank_edit_person);
		mMoneyEditText = (EditText) mRootView.findViewById(R.id.activity_bank_edit_money);
		mBankClearImageView = (ImageView) mRootView.findViewById(R.id.activity_bank_img_bankname_clear);
		mCardClearImageView = (ImageView) mRootView.findViewById(R.id.activity_bank_img_cardnumber_clear);
		mNameClearImageView = (ImageView) mRootView.findViewById(R.id.activity_bank_img_person_clear);
		mMoneyClearImageView = (ImageView) mRootView.findViewById(R.id.activity_bank_img_money_clear);
		mTitleView = (TitleView) mRootView.findViewById(R.id.activity_bank_view_title);
		mSubmitTextView = (TextView) mRootView.findViewById(R.id.activity_bank_text_confirm);

		// Submit and the four clear icons share this activity's onClick, which tells them apart by
		// view id.
		mSubmitTextView.setOnClickListener(this);
		mBankClearImageView.setOnClickListener(this);
		mCardClearImageView.setOnClickListener(this);
		mNameClearImageView.setOnClickListener(this);
		mMoneyClearImageView.setOnClickListener(this);

		// The watchers only react to changes, so the icons are hidden here up front; after that
		// each one follows its own field.
		mBankClearImageView.setVisibility(View.INVISIBLE);
		mCardClearImageView.setVisibility(View.INVISIBLE);
		mNameClearImageView.setVisibility(View.INVISIBLE);
		mMoneyClearImageView.setVisibility(View.INVISIBLE);

		mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
		mTitleView.setCallback(mTitleViewInterface);
		mTitleView.setTitle(getString(R.string.mine_text_purchase_gotocard));
		mBankEditText.addTextChangedListener(new ClearIconWatcher(mBankClearImageView));
		mCardEditText.addTextChangedListener(new ClearIconWatcher(mCardClearImageView));
		mNameEditText.addTextChangedListener(new ClearIconWatcher(mNameClearImageView));
		mMoneyEditText.addTextChangedListener(new ClearIconWatcher(mMoneyClearImageView));
	}

	/**
	 * Checks the fields top to bottom and stops at the first problem with a single toast, so a tap
	 * shows at most one message. The request goes out only when every check passes.
	 */
	private void submit()
	{
		String bank = mBankEditText.getText().toString();
		if (TextUtils.isEmpty(bank))
		{
			MessageHelper.getInstance().showToast("请填写开户银行");
			return;
		}
		String card = mCardEditText.getText().toString();
		if (TextUtils.isEmpty(card))
		{
			MessageHelper.getInstance().showToast("请填写卡号");
			return;
		}
		else if (!UtilHelper.isstring(card))
		{
			// A card number that is present but fails UtilHelper.isstring is stopped here, before
			// the holder name is checked.
			MessageHelper.getInstance().showToast("请填写合法的卡号");
			return;
		}
		String name = mNameEditText.getText().toString();
		if (TextUtils.isEmpty(name))
		{
			MessageHelper.getInstance().showToast("请填写开户人");
			return;
		}

		// The amount must be above 0 and no more than the limit. With a limit of 50, 50 passes and
		// 50.01 or 0 is rejected; empty text fails to parse and gets the same toast.
		String money = mMoneyEditText.getText().toString();
		try
		{
			Double dbMoney = Double.parseDouble(money);
			if (0 >= dbMoney || mdbTotalMoney < dbMoney)
			{
				MessageHelper.getInstance().showToast("请填写正确的金额");
				return;
			}
		}
		catch (Exception e)
		{
			MessageHelper.getInstance().showToast("请填写正确的金额");
			return;
		}

		// The amount is sent as the typed text, so the server gets exactly what the user entered.
		ParserHelper.getParserHelper().takeMoneyToCard(bank, card, name, money, mCallback);
	}
}
