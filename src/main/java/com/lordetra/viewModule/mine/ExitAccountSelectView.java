/*
 * A confirmation overlay for logging out. init inflates the layout into this view and sends clicks
 * from the main layout and both buttons to onClick. Cancel, or a tap on the main layout, only
 * hides the overlay. Logoff deletes the stored account, clears the in-memory user data and the
 * saved access token, closes the general settings page and then opens the login page.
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
import com.lordetra.baseFunction.SharePreferanceHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.business.entity.UserParser;
import com.lordetra.database.NormalDatabase;

public class ExitAccountSelectView extends RelativeLayout implements View.OnClickListener
{
	private View          mRootView;
	private TextView      mBtnCancel;
	private TextView      mBtnLogoff;
	private Context       mContext;
	private RelativeLayout  mMainLayout;

	public ExitAccountSelectView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public ExitAccountSelectView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ExitAccountSelectView(Context context)
	{
		super(context);
		init(context);
	}

	/** 
	* @Title: onClick 
	* 描述:实现接口OnClickListener的方法，点击事件处理方法
	* @param v  
	* @see android.view.View.OnClickListener#onClick(android.view.View) 
	 */
	@Override
	public void onClick(View v)
	{
		// Child buttons handle their own clicks, so the main-layout case only fires for taps that
		// land outside both buttons.
		switch (v.getId())
		{
		case R.id.view_exit_account_main_layout:{
			this.setVisibility(View.GONE);
		}break;
		case R.id.view_exit_account_btn_cancel:
		{
			this.setVisibility(View.GONE);
		}
		break;
		case R.id.view_exit_account_btn_logoff:
		{
			//清空账户信息
			Define.AccountInfo info = UserParser.getInstance().getAccountInfo();
			// The account is fetched before UserParser is cleared, so deleteAccount receives the
			// current account rather than whatever clear() leaves behind.
			NormalDatabase.getInstance(mContext).deleteAccount(info);
			UserParser.getInstance().clear();
			//清除保存的访问令牌
			SharePreferanceHelper.getInstance().saveAccessToken("");
			//关闭设置页面
			StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_GENERAL_SETTING);
			// The settings page is finished first, so the login page is the one left in front.
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_LOGIN_MAIN, null);
		}
		break;
		default:
			break;
		}
	}

	/**
	* @Title: init 
	* 描述:初始化函数
	* @param context  
	 */
	private void init(Context context)
	{
		mContext = context;
		// Passing this as the root attaches the inflated layout to this view, so mRootView is this
		// view and the lookups below search its new children.
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_exit_account, this);

		mBtnCancel = (TextView) mRootView.findViewById(R.id.view_exit_account_btn_cancel);
		mBtnLogoff = (TextView) mRootView.findViewById(R.id.view_exit_account_btn_logoff);
		mMainLayout = (RelativeLayout) mRootView.findViewById(R.id.view_exit_account_main_layout);
		
		mBtnCancel.setOnClickListener(this);
		mMainLayout.setOnClickListener(this);
		mBtnLogoff.setOnClickListener(this);
	}
}
