/*
 * Shows one sale order row, either in the user's own consignment list or as a recommended product,
 * and turns taps on its buttons into server requests or page jumps. setData must run before any
 * tap that opens the detail page or confirms shipment, because those read mData.id without a null
 * check. setData fills the picture, name and status text, then picks which button rows to show
 * from the order status and the list type. Taking an item offline goes through a confirmation
 * popup, ParserHelper and mOffCallback, which asks the owner set through setRefreshCallback to
 * reload the list on success.
 */
package com.lordetra.viewModule.mine;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.MessageHelper;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.UtilHelper;
import com.lordetra.baseView.NetImageView;

import java.util.HashMap;
import java.util.Map;

public class ConsignmentItemView extends RelativeLayout implements View.OnClickListener {
	
	private Context mContext;
	
	private Define.INFO_SALEORDER mData;
	
	private int mType; // 0 - my consignment; 1 - recommend product
	
	private InterfaceDefine.RefreshConsignmentListInterface mInterface;
	
	private View mRootView; // root view
	
	private NetImageView mPictureImageView;
	private TextView mCategoryNameView;
	private TextView mStatusTextView;
	
	private TextView mBtnDownTextView;
	private TextView mBtnRefreshTextView;
	private TextView mBtnEditTextView;
	private TextView mBtnShowAddress;
	private TextView mBtnConfirmSend;
	
	private LinearLayout mOperationLayout;
	private LinearLayout mAddressLayout;
	
	/**
	 * Runs after the offline request. On success it asks the list owner to refresh, if one is set;
	 * any other code shows a failure toast.
	 */
	private InterfaceDefine.ParserCallback mOffCallback = new InterfaceDefine.ParserCallback() {
		
		@Override
		public void callback(int error) {
			
			if (Define.STATE_SUCCESS == error) { // off success
				if (mInterface != null) {
					mInterface.refresh();
				}
			} else { // off failed
				MessageHelper.getInstance().showToast("下架失败");
			}
		}
	};
	
	public void setRefreshCallback(InterfaceDefine.RefreshConsignmentListInterface cb) {
		
		mInterface = cb;
	}
	
	public void setData(Define.INFO_SALEORDER data, int type) {
		
		mData = data;
		mType = type;
		
		// picurl must hold at least one URL, since only its first is shown.
		if (mData != null) {
			
			// picture
			mPictureImageView.setSrc(mData.picurl.get(0));
			
			// category name
			String name = GeneralHelper.getString(R.string.consignment_text_name) + mData.name;
			mCategoryNameView.setText(name);
			
			String status = "";
			// Status text comes from a different lookup for each list type, and an unknown type
			// leaves it empty. For a recommended item with status 6, the looked-up text is used as
			// a format pattern with saleprice as its argument.
			switch (mType) {
			case Define.TYPE_ITEM.TYPE_CONSIGNMENT:
				status = UtilHelper.getConsignmentStatus(mData.status);
				break;
				
			case Define.TYPE_ITEM.TYPE_RECOMMEND:
				status = UtilHelper.getRecommendStatus(mData.status);
				if (6 == mData.status) {
					status = String.format(status, mData.saleprice);
				}
				break;

			default:
				break;
			}
			
			// status
			mStatusTextView.setText(status);
			
			// show layout by product status
			showLayoutByStatus(mData.status);
			
			// The refresh button's look follows isrefreshable, so an item that cannot be refreshed
			// shows the disabled background and grey text.
			if (mData.isrefreshable) {
				mBtnRefreshTextView.setBackgroundResource(R.drawable.shape_round_corner_consignment);
				mBtnRefreshTextView.setTextColor(getResources().getColor(R.color.color_main_text_tab));
			} else {
				mBtnRefreshTextView.setBackgroundResource(R.drawable.shape_buy_round_cornor_disable);
				mBtnRefreshTextView.setTextColor(getResources().getColor(R.color.color_appraise_time));
			}
		}
	}
	
	public ConsignmentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public ConsignmentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ConsignmentItemView(Context context) {
		super(context);
		init(context);
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		// The picture, name and status views have no case of their own. They fall to default,
		// which opens the product detail page.
		switch (id) {
		case R.id.view_consignment_item_btn_down: // off product
			offProduct();
			break;
			
		case R.id.view_consignment_item_btn_refresh: // refresh
			refresh();
			break;
			
		case R.id.view_consignment_item_btn_edit: // edit
			onBtnEdit();
			break;
			
		case R.id.view_consignment_item_btn_show_address: // show address
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("title", getResources().getString(R.string.consignment_text_address));
			// Opens a fixed address page in the web view, independent of mData.
			data.put("url", "http://www.consignshop.example/static/dizhi.html");
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB, data);
			
			break;
			
		case R.id.view_consignment_item_btn_confirm_send: // confirm send
			onBtnConfirmSend();
			break;
			
		default: // jump to detial page
			jumpToProductDetailPage();
			break;
		}
	}
	
	/**
	 * Passes the whole sale order to the transfer page for editing.
	 */
	private void onBtnEdit() {
		
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("value", mData);
		StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_TRANSFER, data);
	}
	
	private void jumpToProductDetailPage() {
		
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("key", "productid");
		data.put("value", mData.id);
		StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PRODUCT_DETAIL, data);
	}
	
	// has edit popup
	private void onBtnConfirmSend() {
		
		// Inflated without a parent because the dialog takes it as its content below.
		View layout = LayoutInflater.from(mContext).inflate(R.layout.custom_popup_has_edit, null);
		
		final Dialog dialog = new Dialog(mContext);
		
		TextView textView = (TextView) layout.findViewById(R.id.popup_has_edit_content);
		textView.setText("请输入快递单号");
		
		final EditText editText = (EditText) layout.findViewById(R.id.popup_has_edit_edit);
		
		Button okBtn = (Button) layout.findViewById(R.id.popup_has_edit_ok_btn);
		okBtn.setText("确定");
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String number = editText.getText().toString();
				// The dialog closes before the request is sent. The typed text is sent as it is,
				// even when empty, together with the order id.
				ParserHelper.getParserHelper().requestSaleOrder(mData.id, number, mParserCallback);
			}
		});
		
		Button cancelBtn = (Button) layout.findViewById(R.id.popup_has_edit_cancel_btn);
		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// The no-title feature must be requested before setContentView, or the platform throws.
		// setCancelable(false) leaves only the two buttons to close the dialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		dialog.show();
	}
	
	private InterfaceDefine.ParserCallback mParserCallback = new InterfaceDefine.ParserCallback() {
		
		@Override
		public void callback(int error) {
			
		}
	};
	
	private void init(Context context) {
		mContext = context;
		
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_consignment_item, this);
		
		// picture image view
		mPictureImageView = (NetImageView) mRootView.findViewById(R.id.view_consignment_item_img_product);
		// category name
		mCategoryNameView = (TextView) mRootView.findViewById(R.id.view_consignment_item_text_productname);
		// status
		mStatusTextView = (TextView) mRootView.findViewById(R.id.view_consignment_item_text_productstatus);
		// off
		mBtnDownTextView = (TextView) mRootView.findViewById(R.id.view_consignment_item_btn_down);
		// refresh
		mBtnRefreshTextView = (TextView) mRootView.findViewById(R.id.view_consignment_item_btn_refresh);
		// edit
		mBtnEditTextView = (TextView) mRootView.findViewById(R.id.view_consignment_item_btn_edit);
		// confirm send
		mBtnConfirmSend = (TextView) mRootView.findViewById(R.id.view_consignment_item_btn_confirm_send);
		// show address
		mBtnShowAddress = (TextView) mRootView.findViewById(R.id.view_consignment_item_btn_show_address);
		
		// operation layout
		mOperationLayout = (LinearLayout) mRootView.findViewById(R.id.view_consignment_item_layout_operation);
		
		// address layout
		mAddressLayout = (LinearLayout) mRootView.findViewById(R.id.view_consignment_item_layout_address);
		
		ScreenAdapterHelper.getInstance(GeneralHelper.getApplicationContext()).deepRelayout(mRootView);
				
		// All clickable children share this view's onClick, which tells them apart by id.
		mPictureImageView.setOnClickListener(this);
		mCategoryNameView.setOnClickListener(this);
		mStatusTextView.setOnClickListener(this);
		mBtnDownTextView.setOnClickListener(this);
		mBtnRefreshTextView.setOnClickListener(this);
		mBtnEditTextView.setOnClickListener(this);
		mBtnConfirmSend.setOnClickListener(this);
		mBtnShowAddress.setOnClickListener(this);
	}
	
	/**
	 * Statuses 0, 1, 4, 8 and 9 show the operation buttons, status 6 shows the address row, and
	 * statuses 7, 10, 11 and 12 show neither; INVISIBLE keeps each row's space. Any other status
	 * leaves both rows as an earlier setData left them.
	 */
	private void showLayoutByStatus(int status) {
		
		switch (status) {
		case 0:
		case 1:
		case 4:
		case 8:
		case 9:
			mOperationLayout.setVisibility(View.VISIBLE);
			mAddressLayout.setVisibility(View.INVISIBLE);
			break;
			
		case 6:
			mOperationLayout.setVisibility(View.INVISIBLE);
			mAddressLayout.setVisibility(View.VISIBLE);
			break;
			
		case 7:
		case 10:
		case 11:
		case 12:
			mOperationLayout.setVisibility(View.INVISIBLE);
			mAddressLayout.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
		
		// Recommended items hide both rows with GONE whatever their status, so the rows take no
		// space.
		if (Define.TYPE_ITEM.TYPE_RECOMMEND == mType) { // recommend product
			mOperationLayout.setVisibility(View.GONE);
			mAddressLayout.setVisibility(View.GONE);
		}
	}
	
	private void refresh() {
		
		// Only a refreshable item sends a request. The item is then marked not refreshable and the
		// button is restyled as disabled, so further taps do nothing until new data arrives
		// through setData.
		if (mData != null && mData.isrefreshable) {
			// request refresh
			ParserHelper.getParserHelper().requestRefresh(mData.id);
			// set refreshable
			mData.isrefreshable = false;
			
			// reset refresh view
			if (mData.isrefreshable) {
				mBtnRefreshTextView.setBackgroundResource(R.drawable.shape_round_corner_consignment);
				mBtnRefreshTextView.setTextColor(getResources().getColor(R.color.color_main_text_tab));
			} else {
				mBtnRefreshTextView.setBackgroundResource(R.drawable.shape_buy_round_cornor_disable);
				mBtnRefreshTextView.setTextColor(getResources().getColor(R.color.color_appraise_time));
			}
		}
	}
	
	private void offProduct() {
		
		// Nothing happens without data. Otherwise a confirmation popup appears, and the offline
		// request is sent only from its confirm listener, with mOffCallback handling the result.
		if (null != mData) {
			MessageHelper.getInstance().showPopup(mContext, "", GeneralHelper.getString(R.string.dialog_text_offline_object), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					ParserHelper.getParserHelper().requestSaleOrderOff(mData.id, mOffCallback);
				}
			});
		}
	}
}
