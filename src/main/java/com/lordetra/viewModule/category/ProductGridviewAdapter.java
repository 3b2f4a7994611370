/*
 * Adapts products to grid cells, each a new GoodsItemView showing one product.
 */
package com.lordetra.viewModule.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lordetra.baseFunction.Define;
import com.lordetra.baseView.GoodsItemView;

import java.util.ArrayList;

public class ProductGridviewAdapter extends BaseAdapter {
	private ArrayList<Define.product> mProductList;
	private Context mContext;

	public ProductGridviewAdapter(Context context, ArrayList<Define.product> productList) {
		mContext = context;
		// At construction the field is still null, so a new list is always made. The products are
		// copied in, so later edits to the caller's list do not change the grid until update is
		// called.
		if (mProductList == null) {
			mProductList = new ArrayList<Define.product>();
		}
		mProductList.clear();
		mProductList.addAll(productList);
	}

	/**
	 * 升级数据
	 * @param products 新的商品列表
	 */
	public void update(ArrayList<Define.product> products) {
		if(mProductList==null){
			mProductList=new ArrayList<Define.product>();
		}
		mProductList.clear();
		mProductList.addAll(products);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mProductList!=null?mProductList.size():0;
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
		GoodsItemView itemView=null;
		// 判断数据是否合法
		if(mProductList!=null&&position>=0&&position<=mProductList.size()-1){
			// convertView is ignored; each cell is built anew.
			itemView = new GoodsItemView(mContext);
			Define.product info = mProductList.get(position);
			itemView.setData(info);
		}
		return itemView;
	}

}
