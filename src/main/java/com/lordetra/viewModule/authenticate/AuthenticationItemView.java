/*
 * Shows one authentication entry as a row: three network images, a name, a comment count, a
 * formatted date and a badge, all filled from a ValidateInfo. init inflates the layout into this
 * view, rescales it through ScreenAdapterHelper and looks up the child views, so it must run
 * before setData; each of the three constructors calls it. A tap on the row opens the authenticate
 * detail page, passing the data from the last non-null setData call.
 */
package com.lordetra.viewModule.authenticate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.UtilHelper;
import com.lordetra.baseView.NetImageView;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationItemView extends LinearLayout implements
		View.OnClickListener {

	private NetImageView mLeftImageView;
	private NetImageView mRightUpImageView;
	private NetImageView mRightDownImageView;

	private TextView mGoodsNameView;
	private TextView mCommentTextView;
	private TextView mTimeTextView;
	private ImageView mAuthenticatedImageView;

	private View mRoot;
	/**
	 * Last item given to setData and read by onClick; stays null until setData gets non-null data.
	 */
	private Define.ValidateInfo mDataInfo;

	public void setData(Define.ValidateInfo data) {
		// Null data leaves the view showing whatever it showed before.
		if (null != data) {
			if (null == mDataInfo) {
				mDataInfo = new Define.ValidateInfo();
			}
			mDataInfo = data;
			// Images are set only with at least three URLs; with fewer, all three keep their
			// previous source, and URLs past the third are ignored.
			if (null != mDataInfo.photourls && 3 <= mDataInfo.photourls.size()) {
				mLeftImageView.setSrc(mDataInfo.photourls.get(0));
				mRightUpImageView.setSrc(mDataInfo.photourls.get(1));
				mRightDownImageView.setSrc(mDataInfo.photourls.get(2));
			}
			mGoodsNameView.setText(mDataInfo.text);
			// Concatenating with "" turns the count into text; passing an int to setText would be
			// taken as a resource id.
			mCommentTextView.setText("" + mDataInfo.commentnum);
			String strtime = UtilHelper.getFormateTime(mDataInfo.date);
			mTimeTextView.setText(strtime);
			// A status above zero shows the badge; zero or below hides it but keeps its space,
			// since INVISIBLE is used rather than GONE.
			if (0 < mDataInfo.status) {
				mAuthenticatedImageView.setVisibility(View.VISIBLE);
			} else {
				mAuthenticatedImageView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public AuthenticationItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	public AuthenticationItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public AuthenticationItemView(Context context) {
		super(context);

		init(context);
	}

	private void init(Context context) {
		mRoot = LayoutInflater.from(context).inflate(
				R.layout.view_authentication_item, this);
		// Runs after inflation so the relayout reaches every inflated child.
		ScreenAdapterHelper.getInstance(GeneralHelper.getApplicationContext())
				.deepRelayout(mRoot);

		mLeftImageView = (NetImageView) mRoot
				.findViewById(R.id.view_authentication_img_left);
		mRightUpImageView = (NetImageView) mRoot
				.findViewById(R.id.view_authentication_img_right_up);
		mRightDownImageView = (NetImageView) mRoot
				.findViewById(R.id.view_authentication_img_right_down);

		mGoodsNameView = (TextView) mRoot
				.findViewById(R.id.view_authentication_text_name);
		mTimeTextView = (TextView) mRoot
				.findViewById(R.id.view_authentication_text_time);
		mCommentTextView = (TextView) mRoot
				.findViewById(R.id.view_authentication_text_comment);
		mAuthenticatedImageView = (ImageView) mRoot
				.findViewById(R.id.view_authentication_img_authentiacted);

		// inflate with a parent returns that parent, so mRoot is this view and a tap anywhere on
		// the row lands here.
		mRoot.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Map<String, Object> tempMap = new HashMap<String, Object>();
		// The detail page gets the item under the key "validate"; mDataInfo is null here if
		// setData never received data.
		tempMap.put("validate", mDataInfo);
		StaticFunction.getPageHelper().jumpPage(
				Define.KEY_PAGEID.PAGE_AUTHENTICATE_DETAIL, tempMap);
	}
}
