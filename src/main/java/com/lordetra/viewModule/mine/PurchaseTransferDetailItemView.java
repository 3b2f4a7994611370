/*
 * A list row for one bill entry. setData fills the description, date and amount from an INFO_BILL.
 * A tap on the root layout opens a page chosen by the description's prefix: "商品" opens the product
 * detail page, and "订单" opens the order detail as a web page. onClick reads mData, so a tap before
 * setData has received non-null data throws NullPointerException.
 */
package com.lordetra.viewModule.mine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.business.entity.UserParser;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class PurchaseTransferDetailItemView extends RelativeLayout implements View.OnClickListener
{
	private View         mRootView;
	private TextView     mDetailContentTextView; //明细名称
	private TextView     mMoneyTextView;         //明细金额
	private TextView     mDateTextView;          //明细日期
	private Define.INFO_BILL    mData;           //数据源
	private RelativeLayout mRootLayout;
	
	/**
	 * 函数描述: 设置数据源
	 * @param data
	 */
	public void setData(Define.INFO_BILL data)
	{
		// Null data leaves the previous contents on screen.
		if(data != null)
		{
			mData = data;
			mDetailContentTextView.setText(mData.beizhu);
			LogHelper.debugLog("info", mData.date);
			LogHelper.debugLog("info", "current: " + System.currentTimeMillis());
			//date为秒级时间戳
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The seconds are multiplied by 1000 to get the milliseconds SimpleDateFormat expects,
			// e.g. "1500000000" becomes 1500000000000; the date uses the default time zone, and a
			// non-numeric string throws NumberFormatException.
			String temp = sdf.format(Long.parseLong(mData.date) * 1000);
			mDateTextView.setText(temp);
			mMoneyTextView.setText(mData.amount);
		}
	}
	
	/** 
	* @Title: onClick 
	* 描述:接口OnClickListener的实现方法，点击事件响应函数
	* @param v  
	* @see android.view.View.OnClickListener#onClick(android.view.View) 
	 */
	@Override
	public void onClick(View v)
	{
		
		switch (v.getId())
		{
		case R.id.view_purchase_transfer_detail_layout_root:{
			
			if(mData.beizhu.startsWith("商品"))//跳转到商品详情页面
			{
				// Takes the 9 characters after the two-character prefix, e.g. "商品123456789x"
				// yields "123456789"; a shorter description throws
				// StringIndexOutOfBoundsException.
				String productId = mData.beizhu.substring(2, 11);
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("key", "productid");
				data.put("value", productId);
				StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PRODUCT_DETAIL, data);
			}
			else if(mData.beizhu.startsWith("订单"))//跳转到订单页面
			{
				// Takes the 16 characters after the prefix as the order uid; a shorter description
				// throws StringIndexOutOfBoundsException.
				String uid = mData.beizhu.substring(2, 18);
				// The order page is loaded as a web page, with the current user ID and the order
				// uid as query parameters.
				String url = String.format("http://m.store.example/orderDetail?userid=%s&uid=%s&isapp=true",
						UserParser.getInstance().getUserId(), uid);
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("title", "订单详情");
				data.put("url", url);
				StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB, data);
			}
		}
			break;
		default:
			break;
		}
	}
	
	public PurchaseTransferDetailItemView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public PurchaseTransferDetailItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public PurchaseTransferDetailItemView(Context context)
	{
		super(context);
		init(context);
	}

	/**
	 * 
	 * @Title: init 
	 * 描述:初始化函数
	 * @param context
	 */
	private void init(Context context)
	{
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_purchase_transfer_detail_item, this);
		mRootLayout = (RelativeLayout) mRootView.findViewById(R.id.view_purchase_transfer_detail_layout_root);
		mDetailContentTextView = (TextView) mRootView.findViewById(R.id.view_purchase_transfer_detail_text_content);
		mDateTextView = (TextView) mRootView.findViewById(R.id.view_purchase_transfer_detail_text_date);
		mMoneyTextView = (TextView) mRootView.findViewById(R.id.view_purchase_transfer_detail_text_money);
		ScreenAdapterHelper.getInstance(context).deepRelayout(mRootView);
		
		// Only the root layout listens, so taps on it are the only ones that reach onClick.
		mRootLayout.setOnClickListener(this);
	}
}
