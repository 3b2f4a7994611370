/*
 * Adapts a list of products to rows, each a new ProductDetailView given the shared callback and
 * one product.
 */
package com.lordetra.viewModule.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseView.ProductDetailView;

import java.util.ArrayList;

/**
 * 商品详情ListView配置器
 */
public class ProductDetailAdapter extends BaseAdapter {
	// ProductDetailView interface
	private InterfaceDefine.ProductDetailInterface mCallback;
	/**
	 * Held by reference, not copied; a null list gives zero rows.
	 */
	private ArrayList<Define.product> mListProduct;
	private Context mContext;

	public ProductDetailAdapter(Context context, ArrayList<Define.product> list) {
		mContext = context;
		mListProduct = list;
	}

	public void updateAdapter(ArrayList<Define.product> list) {
		mListProduct = list;
		// Swaps the list reference and asks the attached list to redraw.
		this.notifyDataSetChanged();
	}

	public void setCallback(InterfaceDefine.ProductDetailInterface cb) {
		mCallback = cb;
	}

	@Override
	public int getCount() {
		return (mListProduct != null) ? mListProduct.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item object or stable id; getView reads the product list by position
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call builds a new view; the callback is set before
		// setData.
		ProductDetailView view = new ProductDetailView(mContext);
		Define.product info = mListProduct.get(position);
		view.setInterface(mCallback);
		view.setData(info);
		return view;
	}
}
