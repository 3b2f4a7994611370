/*
 * Feeds a list view from a list of HomeListItemInfo, where each entry's itemType picks the row: an
 * AuthenticationItemView filled from its ValidateInfo payload, or a divider strip of fixed height.
 * The adapter holds the caller's list reference, and update swaps it and notifies observers so the
 * list redraws. Each getView call builds a new view for known types, and returns convertView for
 * any other type.
 */
package com.lordetra.viewModule.authenticate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.baseFunction.UtilHelper;

import java.util.ArrayList;

public class AppraiseListAdapter extends BaseAdapter{
	
	/**
	 * Replaced by the constructor argument; a null list is treated as empty by getCount and
	 * getView.
	 */
	private ArrayList<Define.HomeListItemInfo> mItems = new ArrayList<Define.HomeListItemInfo>();

	public AppraiseListAdapter(ArrayList<Define.HomeListItemInfo> items) {
		super();
		this.mItems = items;
	}
	
	public void update(ArrayList<Define.HomeListItemInfo> items) {
		this.mItems = items;
		// Without this notification the list view keeps the old count and rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (this.mItems != null) {
			count = this.mItems.size();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		// A position past the end yields a null view rather than an exception.
		if ((mItems != null) && (position < mItems.size())) {
			Define.HomeListItemInfo listItemInfo = mItems.get(position);
			int type = listItemInfo.itemType;
			switch (type) {
			case Define.HomeListItemType.TYPE_APPRAISE_ITEM:
				AuthenticationItemView listItemView = new AuthenticationItemView(GeneralHelper.getApplicationContext());
				// Rows of this type must carry a ValidateInfo in itemData, or the cast throws.
				listItemView.setData((Define.ValidateInfo) listItemInfo.itemData);
				result = listItemView;
				break;
			case Define.HomeListItemType.TYPE_DIVIDER:
				ImageView imageView = new ImageView(GeneralHelper.getApplicationContext());
				imageView.setBackgroundResource(R.color.color_home_bg);
				
				float scale = UtilHelper.getScale();
				float height = 30;
				// The 30-unit height is scaled to pixels, e.g. scale 1.5 gives 45; the int cast
				// drops any fraction.
				int newHeight = (int) (height * scale);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, newHeight);
				LogHelper.debugLog("info", "width = " + params.width + ",height = " + params.height);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				
				result = imageView;
				break;
			default:
				// For an unknown type the recycled view is handed back, which may be null.
				result = convertView;
				break;
			}
		}
		return result;
	}

}
