/*
 * Shows one example picture, taken from a drawable resource, with a text caption. init inflates
 * the layout into this view and finds the image and text views; each constructor calls it, so
 * setData works on any instance.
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

public class ExamplePictureItemView extends LinearLayout {

	private ImageView mItemImageView;
	private TextView mItemTextView;
	
	private View mRootView;
	
	/**
	 * Each call replaces both the image and the caption; nothing else is kept besides what the two
	 * views show.
	 */
	public void setData(int imageResId, String text) {
		mItemImageView.setImageResource(imageResId);
		mItemTextView.setText(text);
	}

	public ExamplePictureItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}

	public ExamplePictureItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	public ExamplePictureItemView(Context context) {
		super(context);
		
		init(context);
	}
	
	private void init(Context context) {
		// Passing this as the parent attaches the inflated children directly to this layout.
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_example_picture_item, this);
		
		mItemImageView = (ImageView) mRootView.findViewById(R.id.view_example_picture_item_img_item);
		mItemTextView = (TextView) mRootView.findViewById(R.id.view_example_picture_item_text_item);
	}
}
