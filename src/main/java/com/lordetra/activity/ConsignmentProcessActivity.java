/*
 * Consignment step page: it inflates and rescales its layout, then wires a title bar, an agreement
 * toggle image, an underlined protocol link and a sell button. The agreement state gates the sell
 * button. When agreed, the category selector becomes visible; when not, a suggestion toast shows
 * instead. The protocol link opens the web page with a title and the agreement URL. Whenever the
 * page resumes with SaleOrderParser's upload flag set, it closes itself. Back and the title's left
 * arrow both close it through the page helper.
 */
package com.lordetra.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.MessageHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.CategorySelectorView;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.SaleOrderParser;

import java.util.HashMap;
import java.util.Map;

public class ConsignmentProcessActivity extends BaseActivity implements View.OnClickListener
{
	private View mRootView;
	private TitleView mTitleView;
	private TextView mSellTextView;
	private ImageView mAgreeImageView;
	private TextView mProtocalTextView;
	private CategorySelectorView mCategorySelectorView;
	
	/**
	 * Starts agreed; each tap on the image flips it and swaps the image to match.
	 */
	private boolean mAgree = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	mRootView = LayoutInflater.from(this).inflate(R.layout.activity_consignment_process, null);
    	// Rescaling runs on the inflated tree before it becomes the content view.
    	ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
        setContentView(mRootView);
        init();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs after the base resume, so the foreground flag is updated even when the page closes
		// at once.
		if(SaleOrderParser.getInstance().getUploadFlag())
		{
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Closing goes through the page helper by page id and skips the base double-press exit
		// prompt entirely.
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_CONSIGNMENT_PROCESS);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch(id)
		{
			case R.id.activity_consignment_process_text_sell:
				onPressSellNow();
				break;
				
			case R.id.activity_consignment_process_img_agree:
				onPressAgreeImage();
				break;
			
			case R.id.activity_consignment_process_text_protocal:
				onPressProtocal();
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Right text opens the earn-money page with no data; left arrow acts as back; the other two
	 * slots do nothing.
	 */
	private InterfaceDefine.TitleViewInterface mTitleViewInterface = new InterfaceDefine.TitleViewInterface()
	{
		@Override
		public void clickRightText()
		{
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_EARN_MONEY, null);
		}
		
		@Override
		public void clickRightImage()
		{
			
		}
		
		@Override
		public void clickLeftText()
		{
			
		}
		
		@Override
		public void clickLeftImage()
		{
			onBackPressed();
		}
	};
	
	private void init()
	{
		mTitleView = (TitleView)mRootView.findViewById(R.id.activity_consignment_process_view_title);
		mSellTextView = (TextView)mRootView.findViewById(R.id.activity_consignment_process_text_sell);
		mAgreeImageView = (ImageView)mRootView.findViewById(R.id.activity_consignment_process_img_agree);
		mProtocalTextView = (TextView)mRootView.findViewById(R.id.activity_consignment_process_text_protocal);
		mCategorySelectorView = (CategorySelectorView)mRootView.findViewById(R.id.activity_consignment_process_view_categoryselector);
		mCategorySelectorView.setIsAuthen(false);

		mAgreeImageView.setOnClickListener(this);
		mProtocalTextView.setOnClickListener(this);
		mSellTextView.setOnClickListener(this);
		
		// left arrow image with a right-hand text
		mTitleView.setTitleType(Define.TitleType.TYPE_LEFT_IMAGE_RIGHT_TEXT);
		mTitleView.setTitle(getString(R.string.transfer_text_title_process), R.drawable.mine_img_leftarrow, getString(R.string.mine_text_recommend_earn));
		mTitleView.setCallback(mTitleViewInterface);

		// The underline is applied on the text's paint after the view is found.
		mProtocalTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
	private void onPressAgreeImage()
	{
		// Example: from true, a tap makes it false and shows the unselected image; a second tap
		// restores true and the selected image.
		mAgree = !mAgree;
		if(!mAgree)
		{
			mAgreeImageView.setImageResource(R.drawable.transfer_img_protocal_unselect);
		}
		else
		{
			mAgreeImageView.setImageResource(R.drawable.transfer_img_protocal_select);
		}
	}
	
	private void onPressSellNow()
	{
		// Not agreed: only a toast, the selector stays as it is. Agreed: the selector is shown,
		// and further taps leave it visible.
		if(!mAgree)
		{
			String text = getString(R.string.transfer_text_suggest);
			MessageHelper.getInstance().showToast(text);
		}
		else
		{
            mCategorySelectorView.setVisibility(View.VISIBLE);
		}
	}
	
	private void onPressProtocal()
	{
		// The web page reads its title under "title" and its address under "url", the address
		// coming from a string resource.
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("title", "平台寄卖协议");
		data.put("url", getString(R.string.url_sale_agreement));
		StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB, data);
	}
}
