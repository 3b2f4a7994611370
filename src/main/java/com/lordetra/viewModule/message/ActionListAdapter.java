package com.lordetra.viewModule.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lordetra.baseFunction.Define;

import java.util.ArrayList;

/**
 * Message list adapter: one ActionItemView per action, built fresh for each row; the row handles
 * its own taps.
 */
public class ActionListAdapter extends BaseAdapter {

	private ArrayList<Define.INFO_ACTION> mItems;

	public ActionListAdapter(ArrayList<Define.INFO_ACTION> items) {
		super();
		mItems = items;
	}

	/**
	 * Keeps the list reference rather than copying it, so the caller's clear-and-refill of the same
	 * list shows on the redraw.
	 */
	public void updateAdapter(ArrayList<Define.INFO_ACTION> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so a row carries no state over from another position.
		ActionItemView itemView = new ActionItemView(parent.getContext());
		itemView.setData(mItems.get(position));
		return itemView;
	}

}
