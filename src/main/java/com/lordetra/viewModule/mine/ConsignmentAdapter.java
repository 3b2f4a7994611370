package com.lordetra.viewModule.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;

import java.util.ArrayList;

/**
 * Sale-order list adapter: one ConsignmentItemView per order, built fresh for each row, in the mode
 * of type (Define.TYPE_ITEM: 0 my consignments with their action bars, 1 recommended products).
 */
public class ConsignmentAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Define.INFO_SALEORDER> mOrderList;
	private int mType;
	private InterfaceDefine.RefreshConsignmentListInterface mInterface;

	public ConsignmentAdapter(Context context, ArrayList<Define.INFO_SALEORDER> orderList, int type) {
		mContext = context;
		mOrderList = orderList;
		// The type applies to every row, so one adapter never mixes the two modes.
		mType = type;
	}

	/**
	 * Handed to every row built afterwards; a row calls it after a successful take-down so the list
	 * can reload.
	 */
	public void setRefreshInterface(InterfaceDefine.RefreshConsignmentListInterface cb) {
		mInterface = cb;
		// Every visible row is then rebuilt by getView, so rows already on screen get the callback
		// too.
		notifyDataSetChanged();
	}

	/**
	 * Keeps the list reference rather than copying it, so the caller's clear-and-refill of the same
	 * list shows on the redraw.
	 */
	public void update(ArrayList<Define.INFO_SALEORDER> orderList) {
		mOrderList = orderList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mOrderList != null ? mOrderList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each row starts from a fresh view built on the adapter's
		// context.
		ConsignmentItemView itemView = new ConsignmentItemView(mContext);
		// This is null when setRefreshInterface was never called.
		itemView.setRefreshCallback(mInterface);
		itemView.setData(mOrderList.get(position), mType);
		return itemView;
	}

}
