/*
 * A list row that shows the account balance. init inflates the layout into this view, finds its
 * text views and applies the screen relayout helper to the whole tree; setData then stores the
 * balance string and shows it exactly as given, with no formatting.
 */
package com.lordetra.viewModule.mine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.ScreenAdapterHelper;

public class PurchaseBalanceItemView extends RelativeLayout
{

	private View mRootView;
	private TextView  mMoneyTextView;
	private String  mMoney;
	private TextView mBalanceTextView;
	
	public PurchaseBalanceItemView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public PurchaseBalanceItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public PurchaseBalanceItemView(Context context)
	{
		super(context);
		init(context);
	}

	public void setData(String money)
	{
		mMoney = money;
		mMoneyTextView.setText(mMoney);
	}
	
	private void init(Context context)
	{
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_purchase_balance_item, this);
		mMoneyTextView = (TextView) mRootView.findViewById(R.id.view_purchase_balance_text_money);
		mBalanceTextView = (TextView) mRootView.findViewById(R.id.view_purchase_balance_text_balance);
		// Runs after inflation so every inflated child is adjusted in one pass.
		ScreenAdapterHelper.getInstance(context).deepRelayout(mRootView);
	}
}
