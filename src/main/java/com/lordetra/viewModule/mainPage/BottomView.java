/*
 * Shows three image buttons at the bottom of the main page, each opening the web page with a fixed
 * title and a URL from a string resource. init inflates the layout and wires all three to onClick,
 * which picks the page by view id.
 */
package com.lordetra.viewModule.mainPage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页面底部View
 */
public class BottomView extends LinearLayout implements View.OnClickListener{
	private View mRootView;
	private ImageView mOneImageView;
	private ImageView mTwoImageView;
	private ImageView mThreeImageView;
	
	public BottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public BottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public BottomView(Context context) {
		super(context);
		init(context);
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		// Each case builds its own map, so no title or URL carries over between clicks; ids other
		// than the three fall through and do nothing.
		switch(id){
		case R.id.view_bottom_item_img_one:
			{
			Map<String, Object> data = new HashMap<String, Object>();
			// Titles are literal text, while URLs come from string resources.
			data.put("title", "正品保证");
			data.put("url", GeneralHelper.getString(R.string.url_promise));
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB,data);
			}
			break;
			
		case R.id.view_bottom_item_img_two:
			{
			Map<String, Object> data = new HashMap<String, Object>();
			data.clear();
			data.put("title", "5天包退");
			data.put("url", GeneralHelper.getString(R.string.url_fivedays));
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB, data);
			}
			break;
			
		case R.id.view_bottom_item_img_three:
			{
			Map<String, Object> data = new HashMap<String, Object>();
			data.clear();
			data.put("title", "线下实体店");
			data.put("url", GeneralHelper.getString(R.string.url_shitidian));
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB, data);
			}
			break;
		}
	}
	
	private void init(Context context) {
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_bottom_item, this);
		// These three ids must match the case labels in onClick, or a click opens nothing.
		mOneImageView=(ImageView)mRootView.findViewById(R.id.view_bottom_item_img_one);
		mTwoImageView=(ImageView)mRootView.findViewById(R.id.view_bottom_item_img_two);
		mThreeImageView=(ImageView)mRootView.findViewById(R.id.view_bottom_item_img_three);
		mOneImageView.setOnClickListener(this);
		mTwoImageView.setOnClickListener(this);
		mThreeImageView.setOnClickListener(this);
		// deepRelayout is applied to the whole inflated tree once the children are found and
		// wired.
		ScreenAdapterHelper.getInstance(context).deepRelayout(mRootView);
	}
}
