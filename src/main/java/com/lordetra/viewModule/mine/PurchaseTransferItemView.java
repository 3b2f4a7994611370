/*
 * A list row with two withdrawal entries, one for Alipay and one for bank card. setData stores the
 * balance string. A click on either entry parses that string; if the value is positive it opens
 * the matching withdrawal page with the original string under "money", otherwise it shows an
 * insufficient-balance toast.
 */
package com.lordetra.viewModule.mine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.MessageHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;

import java.util.HashMap;
import java.util.Map;

public class PurchaseTransferItemView extends LinearLayout implements View.OnClickListener
{
	private View     mRootView;
	private String   mMoney;
	private RelativeLayout   mTransferToZhifubaoLayout;			//转入支付宝
	private RelativeLayout   mTransferToCardLayout; 			//转入卡号
	
	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PurchaseTransferItemView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public PurchaseTransferItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public PurchaseTransferItemView(Context context)
	{
		super(context);
		init(context);
	}

	/** 
	* @Title: onClick 
	* 描述:点击事件响应函数
	* @param v  
	* @see android.view.View.OnClickListener#onClick(android.view.View) 
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Stays 0 when the string is null or not a number, because the catch swallows the
		// exception, so such input counts as no balance: "12.50" parses to 12.5 and opens the
		// page, while "abc" or "0.00" shows the toast.
		Double money = 0.0d;
		try
		{
			money = Double.parseDouble(mMoney);
		}
		catch (Exception e)
		{
		}
		switch(id)
		{
		case R.id.view_purchase_transfer_layout_zhifubao:
		{
			//当余额小于等于0的时候弹出Toast提示
			if(money.compareTo(0d) <= 0)
			{
				MessageHelper.getInstance().showToast("余额不足");
			}
			else
			{
				//跳转页面到支付宝提现页面
				Map<String, Object> dataMap = new HashMap<String, Object>();
				// The original string is passed on, not the parsed value, so the next page gets
				// the text exactly as shown.
				dataMap.put("money", mMoney);
				StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_ZHIFUBAO, dataMap);
			}
		}break;
		case R.id.view_purchase_transfer_layout_card:
		{
			// Same zero-or-negative check as the Alipay entry.
			if(money.compareTo(0d) <= 0)
			{
				MessageHelper.getInstance().showToast("余额不足");
			}
			else
			{
				//跳转页面到银行卡提现页面
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("money", mMoney);
				StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_CARD, dataMap);
			}
		}break;
		default:
			break;
		}
	}

	/**
	 * 函数描述: 设置数据源，此处的数据源就是用户账户余额
	 * @param data
	 */
	public void setData(String data)
	{
		mMoney = data;
	}
	
	/**
	 * 初始化函数
	 * @Title: init 
	 * 描述:当前类用于实现转账功能入口，用于跳转到转入支付宝或者银行卡的页面
	 * @param context
	 */
	private void init(Context context)
	{
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_purchase_transfer_item, this);
		
		mTransferToZhifubaoLayout = (RelativeLayout)mRootView.findViewById(R.id.view_purchase_transfer_layout_zhifubao);
		mTransferToCardLayout = (RelativeLayout) mRootView.findViewById(R.id.view_purchase_transfer_layout_card);
		
		ScreenAdapterHelper.getInstance(context).deepRelayout(mRootView);
		
		// Both entries share this view's onClick, which tells them apart by view ID.
		mTransferToCardLayout.setOnClickListener(this);
		mTransferToZhifubaoLayout.setOnClickListener(this);
	}
}
