/*
 * A list adapter for the purchase screen that builds one row per item, chosen by itemType: a
 * balance row, a transfer-entry row, a bill detail row or a header text row. It keeps its own
 * list; updateAdapter replaces the contents and refreshes the list view. getView builds a new view
 * on every call rather than reusing convertView, except for unknown types. getItem and getItemId
 * return null and 0 whatever the position.
 */
package com.lordetra.viewModule.mine;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.UtilHelper;

import java.util.ArrayList;

public class MyPurchaseAdapter extends BaseAdapter
{
	/**
	 * Created here and never reassigned, so the null checks below are always true; the adapter
	 * holds its own list, so later changes to the caller's list are not seen until updateAdapter.
	 */
	private ArrayList<Define.HomeListItemInfo> mItems = new ArrayList<Define.HomeListItemInfo>();
	
	/**
	 * 构造函数
	 * @param items  界面数据列表源
	 */
	public MyPurchaseAdapter(ArrayList<Define.HomeListItemInfo> items)
	{
		// items must not be null, since ArrayList.addAll throws NullPointerException on null.
		mItems.addAll(items);
	}
	
	/**
	 * 
	 * @Title: updateAdapter 
	 * 描述:填充数据
	 * @param items
	 */
	public void updateAdapter(ArrayList<Define.HomeListItemInfo> items)
	{
		mItems.clear();
		mItems.addAll(items);
		// This makes the attached list call getCount and getView again with the new contents.
		notifyDataSetChanged();
	}
	
	/** 
	* @Title: getCount 
	* 描述:获取数量
	* @return 返回值  
	* @see android.widget.Adapter#getCount() 
	 */
	@Override
	public int getCount()
	{
		int count = 0;
		if(mItems != null)
		{
			count = mItems.size();
		}
		
		return count;
	}

	/** 
	* @Title: getItem 
	* 描述:获取指定item
	* @param position
	* @return 返回值  
	* @see android.widget.Adapter#getItem(int) 
	 */
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	/** 
	* @Title: getItemId 
	* @param position
	* @return 返回值  
	* @see android.widget.Adapter#getItemId(int) 
	 */
	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/** 
	* @Title: getView 
	* @param position
	* @param convertView
	* @param parent
	* @return 返回值  
	* @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup) 
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		// A position past the end returns a null view.
		if(mItems != null && position < mItems.size())
		{
			Define.HomeListItemInfo info = mItems.get(position);
			// The cast of itemData must match the type: balance and transfer rows expect a String,
			// detail rows an INFO_BILL; a mismatch throws ClassCastException.
			switch(info.itemType)
			{
			case Define.MyPurchaseItemType.TYPE_BALANCE:
			{
				PurchaseBalanceItemView balanceView = new PurchaseBalanceItemView(GeneralHelper.getApplicationContext());
				balanceView.setData((String)info.itemData);
				view = balanceView;
			}
			    break;
			case Define.MyPurchaseItemType.TYPE_TRANSFER:
			{
				PurchaseTransferItemView transferView = new PurchaseTransferItemView(GeneralHelper.getApplicationContext());
				transferView.setData((String)info.itemData);
				view = transferView;
			}
			    break;
			case Define.MyPurchaseItemType.TYPE_DETAIL:
			{
				PurchaseTransferDetailItemView detailView = new PurchaseTransferDetailItemView(GeneralHelper.getApplicationContext());
				detailView.setData((Define.INFO_BILL)info.itemData);
				view = detailView;
			}
				break;
			case Define.MyPurchaseItemType.TYPE_DETAIL_TITLE:
			{
				
				TextView detailTitleTextView = new TextView(GeneralHelper.getApplicationContext());
				detailTitleTextView.setBackgroundResource(R.color.color_category_gridview_bg);
				detailTitleTextView.setText(R.string.mine_text_purchase_detail);
				detailTitleTextView.setTextColor(GeneralHelper.getColor(R.color.color_text_second));
				detailTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX , 40);
				detailTitleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				detailTitleTextView.setIncludeFontPadding(false);
				// The padding and height scale with UtilHelper.getScale(), e.g. a scale of 1.5
				// gives 54 px of left padding and a 180 px row.
				float leftPadding = UtilHelper.getScale()*36;
				detailTitleTextView.setPadding((int)leftPadding, 0, 0, 0);
				float height = UtilHelper.getScale()*120;
				// The header fills the list width.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)height);
				LogHelper.debugLog("info", "width = " + param.width + ",height = " + param.height);
				detailTitleTextView.setLayoutParams(param);
				ScreenAdapterHelper.getInstance(GeneralHelper.getApplicationContext()).deepRelayout(detailTitleTextView);
				
				view = detailTitleTextView;
			}
				break;
			default:
				// An unknown type returns convertView unchanged, which may be null.
				view = convertView;
				break;
			}
			
		}
		
		return view;
	}

}
