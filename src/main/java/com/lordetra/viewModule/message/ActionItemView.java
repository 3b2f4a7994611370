/*
 * Shows one message entry and routes a tap on its pictures to a matching page, both driven by the
 * numeric type of the INFO_ACTION passed to setData. The types 8–10 read validate, the types
 * 21–29, 31–38 and 51–53 read saleorder, and the types 30, 47 and 48 read order. setData and
 * onClick test these ranges in the same order, so the layout shown and the page opened stay
 * paired. Any other type is drawn as a system entry with its pictures hidden. init caches the
 * child views once, after which setData may be called again and again.
 */
package com.lordetra.viewModule.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.UtilHelper;
import com.lordetra.baseView.NetImageView;

import java.util.HashMap;
import java.util.Map;

public class ActionItemView extends RelativeLayout implements View.OnClickListener {
	
	private Context mContext;
	
	private Define.INFO_ACTION mData;
	
	private View mRootView; // root view
	
	private RelativeLayout mContentLayout; // layout content
	
	private TextView mActionTextView; // text action
	private NetImageView mActionImageView; // image action
	
	private TextView mNameTextView; // name
	private TextView mTimeTextView; // time
	
	private TextView mContentTextView; // content
	private LinearLayout mPicturesLayout; // layout pictures
	
	private NetImageView mLeftImageView; // left picture
	private NetImageView mRightImageView; // right picture
	
	/**
	 * A null argument leaves every view as it was. Each branch sets the visibility of both action
	 * views, so a reused view shows only one of them.
	 */
	public void setData(Define.INFO_ACTION data) {
		
		mData = data;
		
		// Every branch indexes typeList by type, so the action_status array needs an entry for
		// each type that can arrive.
		if (mData != null) {
			
			// get array string
			String[] typeList = getResources().getStringArray(R.array.action_status);
			
			// Types 8–10 take the user's photo and nickname and fall back to the system name when
			// there is no nickname.
			if (8 <= mData.type && 10 >= mData.type) {
				mActionImageView.setVisibility(View.VISIBLE);
				mActionTextView.setVisibility(View.GONE);
				
				// image action
				String photo = "";
				if (mData.user != null) {
					photo = mData.user.photo;
				}
				mActionImageView.setSrc(photo, R.drawable.message_img_system);
				
				if (mData.user != null && !TextUtils.isEmpty(mData.user.nickname)) {
					mNameTextView.setText(mData.user.nickname);
				} else {
					mNameTextView.setText(R.string.message_text_system);
				}
				
				// content
				mContentTextView.setText(typeList[mData.type]);
				
				// pictures
				mPicturesLayout.setVisibility(View.VISIBLE);
				
				// validate.photourls needs at least two entries; only the first two are shown.
				mLeftImageView.setSrc(mData.validate.photourls.get(0));
				mRightImageView.setSrc(mData.validate.photourls.get(1));
			} else if ((21 <= mData.type && 29 >= mData.type)
					|| (51 <= mData.type && 53 >= mData.type)
					|| (31 <= mData.type && 38 >= mData.type)) {
				// Sale-order types show the sell label and read their two pictures from
				// saleorder.picurl, which needs at least two entries.
				mActionTextView.setVisibility(View.VISIBLE);
				mActionImageView.setVisibility(View.GONE);
				
				// text action
				mActionTextView.setText(R.string.message_text_sell);
				
				// name
				mNameTextView.setText(R.string.message_text_transfer);
				
				// content
				mContentTextView.setText(typeList[mData.type]);
				
				// picture
				mPicturesLayout.setVisibility(View.VISIBLE);
				mLeftImageView.setSrc(mData.saleorder.picurl.get(0));
				mRightImageView.setSrc(mData.saleorder.picurl.get(1));
			} else if (30 == mData.type || 47 == mData.type || 48 == mData.type) {
				// Order types show the buy label and read the first two pictures of order.product.
				mActionTextView.setVisibility(View.VISIBLE);
				mActionImageView.setVisibility(View.GONE);
				
				// text action
				mActionTextView.setText(R.string.message_text_buy);
				
				// name
				mNameTextView.setText(R.string.message_text_transfer);
				
				// content
				mContentTextView.setText(typeList[mData.type]);
				
				// picture
				mPicturesLayout.setVisibility(View.VISIBLE);
				mLeftImageView.setSrc(mData.order.product.pictures.get(0));
				mRightImageView.setSrc(mData.order.product.pictures.get(1));
				
			} else {
				// Any other type takes its photo from validate.user when both are present, always
				// shows the system name, and hides the picture row so it cannot be tapped.
				mActionImageView.setVisibility(View.VISIBLE);
				mActionTextView.setVisibility(View.GONE);
				
				// image action
				String photo = "";
				if (mData.validate != null && mData.validate.user != null) {
					photo = mData.validate.user.photo;
				}
				mActionImageView.setSrc(photo, R.drawable.message_img_system);
				
				mNameTextView.setText(R.string.message_text_system);
				
				// content
				mContentTextView.setText(typeList[mData.type]);
				
				// pictures
				mPicturesLayout.setVisibility(View.GONE);
			}
						
			// time
			long date = 0;
			// A null or non-numeric date is caught and leaves 0, which getFormateTime then
			// formats.
			try {
				date = Long.parseLong(mData.date);
			} catch (Exception e) {
				
			}
			mTimeTextView.setText(UtilHelper.getFormateTime(date));
		}
	}
	
	public ActionItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public ActionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ActionItemView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		
		// Inflating with this view as an attached root returns this view, so the lookups below
		// search its new children.
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_action_item, this);
		
		// content layout
		mContentLayout = (RelativeLayout) mRootView.findViewById(R.id.view_action_item_layout_content);
		
		// action
		mActionTextView = (TextView) mRootView.findViewById(R.id.view_action_item_text_action);
		mActionImageView = (NetImageView) mRootView.findViewById(R.id.view_action_item_img_action);
		
		// name
		mNameTextView = (TextView) mRootView.findViewById(R.id.view_action_item_text_name);
		
		// content
		mContentTextView = (TextView) mRootView.findViewById(R.id.view_action_item_text_content);
		
		// time
		mTimeTextView = (TextView) mRootView.findViewById(R.id.view_action_item_text_time);
		
		// pictures
		mPicturesLayout = (LinearLayout) mRootView.findViewById(R.id.view_action_item_layout_pictures);
		
		// left image view
		mLeftImageView = (NetImageView) mRootView.findViewById(R.id.view_action_item_img_left);
		// right image view
		mRightImageView = (NetImageView) mRootView.findViewById(R.id.view_action_item_img_right);
		
		ScreenAdapterHelper.getInstance(context).deepRelayout(mRootView);
		
		// Only the picture row is clickable.
		mPicturesLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		switch (id) {
		case R.id.view_action_item_layout_pictures: // layout pictures
			
			// Taps before setData, or after setData(null), are ignored.
			if (mData != null) {
				Map<String, Object> data = new HashMap<String, Object>();
				
				// Validate types open the authenticate detail page with the validate object
				// itself.
				if (8 <= mData.type && 10 >= mData.type) { // validate page
					data.clear();
					data.put("validate", mData.validate);
					StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_AUTHENTICATE_DETAIL, data);
				} else if ((21 <= mData.type && 29 >= mData.type)
						|| (51 <= mData.type && 53 >= mData.type)
						|| (31 <= mData.type && 38 >= mData.type)) { // product detail page
					data.clear();
					data.put("key", "productid");
					// Opens the product detail page keyed by the sale order id.
					data.put("value", mData.saleorder.id);
					StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PRODUCT_DETAIL, data);
				} else if (30 == mData.type || 47 == mData.type || 48 == mData.type) { // order detail page
					data.clear();
					// Order types open the web page at the order list URL from
					// getMyOrderUrl(false), not at a page for this order alone.
					data.put("title", "我的订单");
					String url = UtilHelper.getMyOrderUrl(false);
					data.put("url", url);
					StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB, data);
				}
			}
			
			break;
			
		default:
			break;
		}
	}
}
