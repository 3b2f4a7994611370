/*
 * Lets the user change one account value through a single text field whose title and request
 * depend on the type in the page info: location for LOCATION_SETTING and nickname for every other
 * value. The confirm tap runs submit, which rejects empty text with a toast for that type and
 * otherwise sends editLocation or editNickName with mEditCallback. The callback toasts the result
 * and closes the page through the page helper only on success. A watcher keeps the clear icon in
 * step with the field, and a tap on the clear area empties it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetra.activity.BaseActivity;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.MessageHelper;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.TitleView;

import java.util.Map;

/**
 * Edits one account field: the nickname (page info "type" 0, Define.PersonalSettingType) or the
 * location (1).
 */
public class PersonalDetailSettingActivity extends BaseActivity implements View.OnClickListener{
	private View mRootView;
	private TitleView mTitleView;
	private EditText mContentEditText;
	private RelativeLayout mClearLayout;
	private ImageView mClearImageView;
	private TextView mSubmitTextView;
	/**
	 * The value used when the page helper has no info for this page.
	 */
	private int mType = Define.PersonalSettingType.NICKNAME_SETTING;

	private InterfaceDefine.ParserCallback mEditCallback = new InterfaceDefine.ParserCallback() {
		
		@Override
		public void callback(int error) {
			if (Define.STATE_SUCCESS == error)
			{
				MessageHelper.getInstance().showToast("修改成功");
				// A saved change closes the page; a failure keeps the text for another try.
				onBackPressed();
			}
			else
			{
				MessageHelper.getInstance().showToast("修改失败");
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
	private TextWatcher mContentTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon is shown only while the field has text.
			if (TextUtils.isEmpty(s.toString()))
			{
				mClearImageView.setVisibility(View.INVISIBLE);
			}
			else
			{
				mClearImageView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(this).inflate(R.layout.activity_personal_detail, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);

		// Without page info the page edits the nickname; a present map must hold an Integer "type".
		Map<String, Object> pageInfo = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_PERSONAL_DETAIL_SETTING);
		if (null != pageInfo)
		{
			mType = (Integer) pageInfo.get("type");
		}

		// Must come after mType is read, since init chooses the title from it.
		init();
	}

	@Override
	public void onBackPressed() {
		// Also reached from the success callback and from the title's left image, so all three
		// close the page the same way.
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_PERSONAL_DETAIL_SETTING);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.activity_personal_detail_layout_clear:
		{
			// Setting empty text also triggers the watcher, which hides the icon.
			mContentEditText.setText("");
		}
			break;
		case R.id.activity_personal_detail_text_confirm:
		{
			submit();
		}
			break;
		default:
			break;
		}
	}

	private void init() {
		mTitleView = (TitleView) mRootView.findViewById(R.id.activity_personal_detail_view_title);
		mContentEditText = (EditText) mRootView.findViewById(R.id.activity_personal_detail_edit_content);
		mClearLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_personal_detail_layout_clear);
		mClearImageView = (ImageView) mRootView.findViewById(R.id.activity_personal_detail_img_clear);
		mSubmitTextView = (TextView) mRootView.findViewById(R.id.activity_personal_detail_text_confirm);

		// The clear action listens on mClearLayout rather than on mClearImageView, and onClick
		// matches the layout's id.
		mClearLayout.setOnClickListener(this);
		mSubmitTextView.setOnClickListener(this);
		// The field starts empty, so the clear icon starts hidden.
		mClearImageView.setVisibility(View.INVISIBLE);
		mContentEditText.addTextChangedListener(mContentTextWatcher);

		mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
		mTitleView.setCallback(mTitleViewInterface);
		// Any type other than LOCATION_SETTING gets the nickname title, so a type that is neither
		// 0 nor 1 behaves as the nickname page both here and in submit.
		if (Define.PersonalSettingType.LOCATION_SETTING == mType)
		{
			mTitleView.setTitle(getString(R.string.mine_text_account_location));
		}
		else
		{
			mTitleView.setTitle(getString(R.string.mine_text_account_nickname));
		}
	}

	/**
	 * An empty field only shows a toast; otherwise the text goes to the server as the new nickname
	 * or location.
	 */
	private void submit()
	{
		// The text is sent as typed with no trimming. isEmpty only rejects zero length, so a field
		// holding only spaces passes the check and is submitted.
		String content = mContentEditText.getText().toString();
		// Uses the same type test as init, so the request always matches the title shown.
		if (Define.PersonalSettingType.LOCATION_SETTING == mType)
		{
			if (TextUtils.isEmpty(content))
			{
				MessageHelper.getInstance().showToast("请填写所在地");
				return;
			}
			ParserHelper.getParserHelper().editLocation(content, mEditCallback);
		}
		else
		{
			if (TextUtils.isEmpty(content))
			{
				MessageHelper.getInstance().showToast("请填写昵称");
				return;
			}
			ParserHelper.getParserHelper().editNickName(content, mEditCallback);
		}
	}
}
