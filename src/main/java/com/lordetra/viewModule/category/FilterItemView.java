/*
 * Shows one row of a filter list: an icon and a label for a brand, or a label alone for any other
 * filter type. Each constructor inflates the same layout through init, and setData then fills the
 * row, using the type argument to decide how to read the data object.
 */
package com.lordetra.viewModule.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseView.NetImageView;

/**
 * 筛选View子项
 */
public class FilterItemView extends RelativeLayout {
	private View mRootView;
	private NetImageView mItemImageView;	// 品牌图标
	private TextView mItemTextView;			// 品牌名
	private Object mData;
	/**
	 * Filter type from the last setData call; Define.FilterType.FILTER_BRAND marks a brand row.
	 */
	private int mItemType;

	public FilterItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FilterItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FilterItemView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 设置数据, 显示筛选子项条目
	 */
	public void setData(Object data, int type) {
		// The type decides the cast below: FILTER_BRAND needs a Define.INFO_TAG, any other type
		// needs a String, and a mismatch throws ClassCastException.
		mItemType = type;
		mData = data;
		if (mItemType == Define.FilterType.FILTER_BRAND) {
			Define.INFO_TAG tag = (Define.INFO_TAG) mData;
			mItemImageView.setVisibility(VISIBLE);
			// The all-brand and other-brand entries are matched to string resources ignoring case,
			// and they get bundled drawables instead of tag.picurl.
			if (GeneralHelper.getString(R.string.filter_all_brand).equalsIgnoreCase(tag.name)) {
				mItemImageView.setSrc("", R.drawable.filter_img_allbrand);
			} else if (GeneralHelper.getString(R.string.filter_other_brand).equalsIgnoreCase(tag.name)) {
				mItemImageView.setSrc("", R.drawable.filter_img_otherbrand);
			} else {
				mItemImageView.setSrc(tag.picurl);
			}
			mItemTextView.setText(tag.name);
		} else {
			String name = (String) mData;
			// Non-brand rows hide the icon with GONE, so the icon takes no layout space.
			mItemImageView.setVisibility(GONE);
			mItemTextView.setText(name);
		}

	}

	private void init(Context context) {
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_filter_list_item, this);
		ScreenAdapterHelper.getInstance(context).deepRelayout(mRootView);
		mItemImageView = (NetImageView) mRootView.findViewById(R.id.view_filter_list_item_img_rand_picture);
		mItemTextView = (TextView) mRootView.findViewById(R.id.view_filter_list_item_img_brand_name);
	}
}
