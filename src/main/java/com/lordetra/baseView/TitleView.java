/*
 * A title bar with a centre title, an optional title image, and image buttons and text labels on
 * each side. The setTitle overloads only change text and images, while setTitleType chooses which
 * of these children are visible, so callers usually call both. Clicks on the side images, their
 * surrounding layouts and the side texts are routed by view id to a TitleViewInterface set with
 * setCallback; until one is set, clicks are ignored.
 */
package com.lordetra.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;

public class TitleView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Stays null until setCallback is called; onClick returns early while it is null.
	 */
	private InterfaceDefine.TitleViewInterface mCallback = null;
	private View mRootView = null;
	private RelativeLayout  mRootLayout = null; //根布局
	private ImageView mLeftButton = null; // 左图标
	private ImageView mRightButton = null; // 右图标
	private TextView mTitleTextView = null; // 标题文字
	private TextView mLeftTextView = null; // 左文字
	private TextView mRightTextView = null; // 右文字
	private ImageView mTitleImageView = null; // 标题图标
	private RelativeLayout mLeftImageLayout = null;
	private RelativeLayout mRightImageLayout = null;
	/**
	 * Keeps the last title passed to any setTitle overload.
	 */
	private String mTitleText = null;
	private int mTitleType;

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitleView(Context context) {
		super(context);
		init(context);
	}

	public void setCallback(InterfaceDefine.TitleViewInterface callback)
	{
		mCallback = callback;
	}

	public void setTitle(String title)
	{
		mTitleText = title;
		mTitleTextView.setText(mTitleText);
	}

	/**
	 * Sets text only; whether the side texts appear depends on the current title type.
	 */
	public void setTitle(String title, String left, String right)
	{
		mTitleText = title;
		mTitleTextView.setText(title);
		mLeftTextView.setText(left);
		mRightTextView.setText(right);
	}

	/**
	 * Changes the side images but not their visibility, so use a type such as TYPE_TWO_IMAGE to
	 * show both.
	 */
	public void setTitle(String title, int leftImgId, int rightImgId)
	{
		mTitleText = title;
		mTitleTextView.setText(title);
		mLeftButton.setImageResource(leftImgId);
		mRightButton.setImageResource(rightImgId);
	}

	public void setTitle(String title, int leftImgId, String rightText)
	{
		mTitleText = title;
		mTitleTextView.setText(title);
		mLeftButton.setImageResource(leftImgId);
		mRightTextView.setText(rightText);
	}

	/**
	 * Leaves the left side and the visibility of every child as they are.
	 */
	public void setTitle(String title, int rightImgId)
	{
		mTitleText = title;
		mTitleTextView.setText(title);
		mRightButton.setImageResource(rightImgId);
	}

	/**
	 * The type is stored even when it matches no case, in which case no visibility changes.
	 */
	public void setTitleType(int type)
	{
		mTitleType = type;
		switch (mTitleType)
		{
		// Besides visibility, this case also sets the left button's image to the back arrow,
		// overriding any image set by setTitle.
		case Define.TitleType.TYPE_BACK:
			mLeftButton.setImageResource(R.drawable.mine_img_leftarrow);
			mLeftButton.setVisibility(VISIBLE);
			mLeftTextView.setVisibility(INVISIBLE);
			mRightButton.setVisibility(INVISIBLE);
			mRightTextView.setVisibility(INVISIBLE);
			mTitleImageView.setVisibility(INVISIBLE);	
			mTitleTextView.setVisibility(VISIBLE);
			
			break;
		// Hides only the left button and both side texts; the right button, the title image and
		// the title text keep their earlier visibility.
		case Define.TitleType.TYPE_ONLY_TITLE:
			mLeftButton.setVisibility(INVISIBLE);
			mLeftTextView.setVisibility(INVISIBLE);
			mRightTextView.setVisibility(INVISIBLE);
			break;
		case Define.TitleType.TYPE_TWO_TEXT:
			mLeftButton.setVisibility(INVISIBLE);
			mLeftTextView.setVisibility(VISIBLE);
			mRightTextView.setVisibility(VISIBLE);	
			mRightButton.setVisibility(INVISIBLE);
			mTitleImageView.setVisibility(INVISIBLE);
			mTitleTextView.setVisibility(VISIBLE);
			break;
		case Define.TitleType.TYPE_TWO_IMAGE:
			mLeftTextView.setVisibility(INVISIBLE);
			mRightTextView.setVisibility(INVISIBLE);
			mLeftButton.setVisibility(VISIBLE);
			mRightButton.setVisibility(VISIBLE);
			mTitleTextView.setVisibility(VISIBLE);
			mTitleImageView.setVisibility(INVISIBLE);
			break;
		case Define.TitleType.TYPE_ONLY_RIGHT_IMAGE:
			mLeftTextView.setVisibility(INVISIBLE);
			mRightTextView.setVisibility(INVISIBLE);
			mLeftButton.setVisibility(INVISIBLE);
			mRightButton.setVisibility(VISIBLE);
			mTitleTextView.setVisibility(VISIBLE);
			mTitleImageView.setVisibility(INVISIBLE);
			break;
		case Define.TitleType.TYPE_LEFT_IMAGE_RIGHT_TEXT:
			mLeftTextView.setVisibility(INVISIBLE);
			mRightTextView.setVisibility(VISIBLE);
			mLeftButton.setVisibility(VISIBLE);
			mRightButton.setVisibility(INVISIBLE);
			mTitleTextView.setVisibility(VISIBLE);
			mTitleImageView.setVisibility(INVISIBLE);
			break;
			
		}
	}

	@Override
	public void onClick(View v) {
		if (mCallback == null)
		{
			return;
		}
		int nId = v.getId();
		// The image and the layout around it trigger the same callback, so a tap on either counts
		// as the left image.
		if (nId == R.id.view_title_hasback_img_left || nId == R.id.view_title_layout_left_img) {
			mCallback.clickLeftImage();
		} else if (nId == R.id.view_title_text_left) {
			mCallback.clickLeftText();
		} else if (nId == R.id.view_title_text_right) {
			mCallback.clickRightText();
		} else if (nId == R.id.view_title_hasback_img_right || nId == R.id.view_title_layout_right_img) {
			mCallback.clickRightImage();
		}
	}

	private void init(Context context) {
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_title, this);
		mRootLayout = (RelativeLayout) mRootView.findViewById(R.id.view_title_layout_root);
		mLeftButton = (ImageView) mRootView.findViewById(R.id.view_title_hasback_img_left);
		mTitleTextView = (TextView) mRootView.findViewById(R.id.view_title_hasback_text_title);
		mLeftTextView = (TextView) mRootView.findViewById(R.id.view_title_text_left);
		mRightTextView = (TextView) mRootView.findViewById(R.id.view_title_text_right);
		mRightButton = (ImageView) mRootView.findViewById(R.id.view_title_hasback_img_right);
		mTitleImageView = (ImageView) mRootView.findViewById(R.id.view_title_img_title);
		mLeftImageLayout = (RelativeLayout) mRootLayout.findViewById(R.id.view_title_layout_left_img);
		mRightImageLayout = (RelativeLayout) mRootLayout.findViewById(R.id.view_title_layout_right_img);
		// Only the field is set here; setTitleType is not run, so the other children keep the
		// visibility given by the layout apart from the left button hidden below.
		mTitleType = Define.TitleType.TYPE_ONLY_TITLE;

		mLeftButton.setOnClickListener(this);
		mLeftTextView.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		mRightTextView.setOnClickListener(this);
		mLeftImageLayout.setOnClickListener(this);
		mRightImageLayout.setOnClickListener(this);
		// Starts with the left image hidden until a title type such as TYPE_BACK shows it.
		mLeftButton.setVisibility(INVISIBLE);
	}
}
