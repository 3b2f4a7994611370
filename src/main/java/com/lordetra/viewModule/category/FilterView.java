package com.lordetra.viewModule.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetra.application.R;

/**
 * 筛选按钮: shows the current brand, category or sort choice with a down arrow. The host handles
 * the tap on the whole view.
 */
public class FilterView extends RelativeLayout {
	private View mRootView;
	private TextView mNameTextView;			// 当前选择

	/**
	 * Every constructor ends in init, so a view built from XML or from code has its text view set
	 * before setData is called.
	 */
	public FilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FilterView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 设置显示的筛选条件
	 */
	public void setData(String text) {
		mNameTextView.setText(text);
	}

	private void init(Context context) {
		// Declared in the host's layout, so the host's deepRelayout scales these children too;
		// scaling them here as well would do it twice.
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_filter_item, this);
		// Inflating into this attaches the layout's views as children and returns this, so
		// mRootView is this FilterView itself.
		mNameTextView = (TextView) mRootView.findViewById(R.id.view_filter_item_text_name);
	}
}
