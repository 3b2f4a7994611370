/*
 * Displays one comment: the author's photo, nickname, formatted time and text. For a reply, the
 * text is prefixed with the replied-to user's nickname. init inflates the layout and routes clicks
 * on the main layout and on all four child views to one handler, which passes the comment's author
 * to the callback set through setCommentClickCallback. Clicks do nothing until both a callback and
 * data have been set.
 */
package com.lordetra.viewModule.authenticate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.UtilHelper;
import com.lordetra.baseView.NetImageView;

public class CommentItemView extends RelativeLayout implements View.OnClickListener{
	private View mRootView;

	private NetImageView mPhotoImageView;
	private TextView mNameTextView;
	private TextView mTimeTextView;
	private TextView mContentTextView;
	private RelativeLayout mMainLayout;
	
	private Define.INFO_COMMENT mData;
	/**
	 * Optional listener; while it is null, taps are ignored.
	 */
	private InterfaceDefine.CommentClickCallback mCommentClickCallback;
	
	
	public void setCommentClickCallback(InterfaceDefine.CommentClickCallback callback) {
		this.mCommentClickCallback = callback;
	}

	public CommentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	public CommentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public CommentItemView(Context context) {
		super(context);

		init(context);
	}

	public void setData(Define.INFO_COMMENT data) {
		if (null == mData) {
			mData = new Define.INFO_COMMENT();
		}
		// Passing null stores null, which leaves the old text on screen and stops clicks from
		// reporting.
		mData = data;
		if (null != mData) {
			// Requires data.user to be non-null; reply comments also need commenteduser.
			mPhotoImageView.setSrc(mData.user.photo);
			mNameTextView.setText(mData.user.nickname);
			String strtime = UtilHelper.getFormateTime(mData.date);
			mTimeTextView.setText(strtime);

			String contentString = "";
			// equals is called on the constant, so a null type counts as a plain comment.
			if (Define.TYPE_COMMENT.COMMENT_COMMENT.equals(mData.type)) {
				// A reply to nickname Ann with text ok shows the fixed prefix, then "Ann: ", then
				// "ok".
				contentString += "回复" + mData.commenteduser.nickname + ": ";
			}
			contentString += mData.text;

			mContentTextView.setText(contentString);
		}
	}

	private void init(Context context) {
		mRootView = LayoutInflater.from(context).inflate(
				R.layout.view_comment_item, this);
		mPhotoImageView = (NetImageView) mRootView
				.findViewById(R.id.view_comment_item_img_photo);
		mNameTextView = (TextView) mRootView
				.findViewById(R.id.view_comment_item_text_name);
		mTimeTextView = (TextView) mRootView
				.findViewById(R.id.view_comment_item_text_time);
		mContentTextView = (TextView) mRootView
				.findViewById(R.id.view_comment_item_text_content);
		mMainLayout = (RelativeLayout) mRootView.findViewById(R.id.view_comment_item_layout_main);
		// Each child gets the same listener so a tap on any part of the row reaches the one
		// handler.
		mMainLayout.setOnClickListener(this);
		mPhotoImageView.setOnClickListener(this);
		mNameTextView.setOnClickListener(this);
		mTimeTextView.setOnClickListener(this);
		mContentTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (null != mCommentClickCallback && null != mData) {
			// Reports the comment's author, not the comment itself.
			mCommentClickCallback.clickComment(mData.user);
		}
	}
}
