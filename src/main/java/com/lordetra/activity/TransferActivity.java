/*
 * Drives a screen where the user fills in an item for consignment (picture slots, description,
 * name, brand, prices, condition, size, phone and yes/no toggles) and submits it, either as a new
 * order or as an edit of an order passed in through the page info. The picture slots are built
 * from the category. Picked images come back through PictureSelectHelper in onResume, and the
 * chosen brand comes back through BrandParser. On submit, startSell validates the form and starts
 * a Handler-driven loop that uploads local images one at a time through the Qiniu UploadManager.
 * When that loop passes the last slot, the request is built and sent. mPathList, mPictureUrlList
 * and mUploadIndex are shared by that loop and use the same slot index as mPictureViewList.
 */
package com.lordetra.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.MessageHelper;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.PictureSelectHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.UtilHelper;
import com.lordetra.baseView.ChengSePopupView;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.BrandParser;
import com.lordetra.business.entity.SaleOrderParser;
import com.lordetra.business.entity.UserParser;
import com.lordetra.viewModule.sell.SellPictureItemView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * This is a activity to show transfer page
 */
public class TransferActivity extends BaseActivity implements View.OnClickListener
{

	private View mRootView;

	private TitleView mTitleView;

	// brand layout
	private RelativeLayout mBrandLayout;
	private TextView mBrandTextView;

	// yijialayout
	private RelativeLayout mYijiaLayout;
	private ImageView mYijiaImageView;
	private TextView mYijiaTextView;

	private ChengSePopupView mPopupView;

	private RelativeLayout mFangChenDaiLayout;
	private RelativeLayout mCardLayout;
	private RelativeLayout mPingZhengLayout;
	private RelativeLayout mFuJianLayout;
	private RelativeLayout mPhoneLayout;

	private EditText mDescriptionEditText, mProductNameEditText, mOriginalPriceEditText, mSellPriceEditText, mSizeEditText, mPhoneEditText;
	private TextView mPriceReferenceTextView, mHandPriceTextView;

	private ImageView mFangChenDaiImageView, mCertificateImageView, mPingZhengImageView;
	private TextView mFangChenDaiTextView, mCertificateTextView, mPingZhengTextView, mChengSeTextView;

	private ImageView mChengSeImageView, mChengSeImageView2;

	/**
	 * Set only by a brand pick in onResume or by edit mode in setData; startSell refuses to submit
	 * while it is false.
	 */
	private boolean mIsHasBrand = false;
	/**
	 * Set by the condition popup callback or by edit mode; startSell requires it before the size
	 * and phone checks.
	 */
	private boolean misHasChengSe = false;

	/**
	 * Toggled by onClick and sent as "1" or "0" in the yijia, bag, xiaopiao and card fields when
	 * the handler builds the request.
	 */
	private boolean mIsAcceptYijia, misHasFangChen, misHasCertificate, misHasPingZheng;

	/**
	 * mCategory is a category name such as "bag", taken from the page info or derived from the
	 * edited order's numeric code in setData. mMsg holds the toast text that message 0 shows.
	 */
	private String mCategory, mMsg;
	/**
	 * One title per picture slot. Its length fixes how many slots setDefaultPictures creates and
	 * how many pictures PictureSelectHelper is told to expect.
	 */
	private String[] mTitles;

	// 页面上添加的示例图
	private LinearLayout mPicturesLayout;
	/**
	 * One view per slot, indexed like mTitles; onResume and edit mode write pictures into it by
	 * slot index.
	 */
	private ArrayList<SellPictureItemView> mPictureViewList;
	/**
	 * Sample drawable shown in each empty slot, indexed like mTitles. Every category branch adds
	 * nine, so a title array longer than nine would make setDefaultPictures read past the end.
	 */
	private ArrayList<Integer> mPictureIdList;
	/**
	 * Slot index reported by PictureSelectHelper on resume; -1 means no new pick is waiting.
	 */
	private int mSelectIndex = -1;
	/**
	 * Next slot the upload loop in message 1 will look at. It is reset to 0 after the request is
	 * sent or when an upload fails, so the next submit starts from the first slot.
	 */
	private int mUploadIndex = 0;
	private ArrayList<String> mPictureUrlList; // 上传到服务器的图片地址
	private ArrayList<String> mPathList; // 当前界面显示的图片地址,每个都有一个固定值，当某个不显示时，图片地址为空字符

	private Define.INFO_SALEORDER mData; // 用于重新编辑评估单时，加载评估单信息
	/**
	 * Request object filled in step by step: startSell sets the text and price fields, the popup
	 * and brand pick set chengse and tagid, and message 1 sets pictures, category and flags before
	 * sending it.
	 */
	private Define.SaleOrderAddInfo mSellInfo;
	private String mQiniuToken;

	/**
	 * Recomputes the hand-price label on every change to the sell price; an empty field leaves the
	 * last value showing.
	 */
	private TextWatcher mSellPriceTextWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			String strPrice = mSellPriceEditText.getText().toString();
			if (!TextUtils.isEmpty(strPrice))
			{
				// Multiplies by 0.9 and truncates toward zero: "1000" shows 900, and "999" gives
				// 899.1, shown as 899.
				int price = (int) (Double.parseDouble(strPrice) * 0.9);
				mHandPriceTextView.setText("" + price);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * Called by the condition popup with the chosen id and label; the id is stored as a string and
	 * marks condition as chosen for startSell.
	 */
	private InterfaceDefine.ChengSePopupViewCallback mPopupViewCallback = new InterfaceDefine.ChengSePopupViewCallback()
	{

		@Override
		public void click(int chengseId, String chengse)
		{
			mChengSeTextView.setText(chengse);
			mSellInfo.chengse = "" + chengseId;
			misHasChengSe = true;
		}
	};

	/**
	 * Title bar hooks: the right text submits through startSell, and the left image behaves like
	 * the back key.
	 */
	private InterfaceDefine.TitleViewInterface mTitleViewInterface = new InterfaceDefine.TitleViewInterface()
	{

		@Override
		public void clickRightText()
		{
			startSell();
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

	/**
	 * Called when a slot's picture is removed. Both lists are blanked so the slot no longer counts
	 * toward the six-picture minimum and is skipped by the upload loop and by the picurl list.
	 */
	private InterfaceDefine.RemoveSellPicture mRemoveSellPicture = new InterfaceDefine.RemoveSellPicture()
	{

		@Override
		public void remove(int index)
		{
			mPictureUrlList.set(index, "");
			mPathList.set(index, "");
		}
	};

	/**
	 * Result of uploadSaleInfo or editSaleInfo. Toasts go through mHandler message 0 so they are
	 * shown on the thread the handler is bound to.
	 */
	private InterfaceDefine.ParserCallback mParserCallback = new InterfaceDefine.ParserCallback()
	{

		@Override
		public void callback(int error)
		{
			if (Define.STATE_SUCCESS == error)
			{
				mMsg = "上传寄卖成功";
				mHandler.sendEmptyMessage(0);
				// On success the picture selector is cleared and the upload flag is set before the
				// page is finished, so the next transfer page starts with no leftover picks.
				PictureSelectHelper.getInstance().clear();
				SaleOrderParser.getInstance().setUploadFlag(true);
				StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_TRANSFER);
			}
			else
			{
				mMsg = SaleOrderParser.getInstance().getErrorMessage();
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	// 处理消息
	private Handler mHandler = new Handler()
	{
		// Message codes are 0 to show mMsg as a toast, 1 to advance the upload loop or submit once
		// it has passed the last slot, and 2 for an upload failure. The no-argument Handler is
		// bound to the looper of the thread that created the activity, so upload callbacks that
		// post here continue on that thread.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				MessageHelper.getInstance().showToast(mMsg);
				break;
			// Each pass handles one slot. An upload re-enters here through its completion
			// callback, and a skipped slot re-enters by posting message 1 again. With slots ["",
			// "/sdcard/a.jpg", "http:..."], slot 0 is skipped, slot 1 is uploaded, slot 2 is
			// skipped, and then the request is sent.
			case 1:
				// 逐张上传图片
				if (mUploadIndex < mPathList.size())
				{
					String path = mPathList.get(mUploadIndex);
					// Empty slots and slots already holding an "http:" URL, such as pictures
					// loaded from an edited order or uploaded earlier, need no upload.
					if (!TextUtils.isEmpty(path) && !path.startsWith("http:"))
					{
						uploadImage(path);
					}
					else
					{
						mUploadIndex++;
						mHandler.sendEmptyMessage(1);
					}
				}
				else
				{
					// Reached once mUploadIndex equals the slot count, which means every slot was
					// uploaded or skipped.
					MessageHelper.getInstance().dismissProcessing();

					int count = mPictureUrlList.size();
					// 上传商品信息
					String temp;
					// Emptied first, so a second submit on the same screen sends each picture once.
					mSellInfo.picurl.clear();
					for (int i = 0; i < count; i++)
					{
						temp = mPictureUrlList.get(i);
						if (!TextUtils.isEmpty(temp)){
							mSellInfo.picurl.add(temp);
						}
					}

					// 设置商品类别编号
					if("bag".equalsIgnoreCase(mCategory)){
						// Maps the category name to the numeric code the server uses, for example
						// "bag" becomes "1" and "watch" becomes "4". This is the reverse of the
						// mapping in setData. A name outside these six leaves catagory unchanged.
						mSellInfo.catagory = "1";
					}else if("shoe".equalsIgnoreCase(mCategory)){
						mSellInfo.catagory = "2";
					}else if("small_leather_goods".equalsIgnoreCase(mCategory)){
						mSellInfo.catagory = "6";
					}else if("shoushi".equalsIgnoreCase(mCategory)){
						mSellInfo.catagory = "5";
					}
					else if("accessories".equalsIgnoreCase(mCategory)){
						mSellInfo.catagory = "3";
					}else if("watch".equalsIgnoreCase(mCategory)){
						mSellInfo.catagory = "4";
					}
					
					mSellInfo.size = mSizeEditText.getText().toString();
					
					if(mIsAcceptYijia){
						mSellInfo.yijia = "1";
					}else{
						mSellInfo.yijia = "0";
					}
					
					if(misHasFangChen){
						mSellInfo.bag = "1";
					}else{
						mSellInfo.bag = "0";
					}
					
					if(misHasCertificate){
						mSellInfo.xiaopiao = "1";
					}else{
						mSellInfo.xiaopiao = "0";
					}
					
					if(misHasPingZheng){
						mSellInfo.card = "1";
					}else{
						mSellInfo.card = "0";
					}
					// mData present means edit mode: the edit call is used and the order's id is
					// sent in userid.
					if (null != mData)
					{
						// 编辑
						if (TextUtils.isEmpty(mSellInfo.chengse))
						{
							// Keeps the order's existing condition when the user did not pick a
							// new one in the popup.
							mSellInfo.chengse = mData.chengse;
						}
						mSellInfo.userid = mData.id;
						ParserHelper.getParserHelper().editSaleInfo(mSellInfo, mParserCallback);
					}
					else
					{
						// 新建
						ParserHelper.getParserHelper().uploadSaleInfo(mSellInfo, mParserCallback);
					}
					mUploadIndex = 0;
				}
				break;
			// Failure of any single upload stops the loop. Slots already uploaded keep their URLs,
			// so the next submit skips them.
			case 2:
				MessageHelper.getInstance().dismissProcessing();
				MessageHelper.getInstance().showToast("上传图片失败，请稍后重试");
				mUploadIndex = 0;
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Result of the token request made in onCreate; on success the token is copied from
	 * UserParser.
	 */
	private InterfaceDefine.ParserCallback mCallback = new InterfaceDefine.ParserCallback()
	{

		@Override
		public void callback(int error)
		{
			switch (error)
			{
			case Define.STATE_SUCCESS:
				mQiniuToken = UserParser.getInstance().getQiniuToken();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// init must run before setData, which fills the views it looks up. The page info is read
		// between the two calls because setData needs mCategory and mData.
		mRootView = LayoutInflater.from(this).inflate(R.layout.activity_transfer, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);
		init();
		Map<String, Object> data = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_TRANSFER);
		if (null != data)
		{
			mCategory = (String) data.get("category");
			mData = (Define.INFO_SALEORDER) data.get("value");
		}
		setData();
		ParserHelper.getParserHelper().requestQiniuToken(mCallback);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A picture picked on the selector page is reported as a slot index. The path is shown and
		// stored, and the index is reset to -1 so the same pick is not applied again on the next
		// resume.
		mSelectIndex = PictureSelectHelper.getInstance().getCurrentIndex();
		if (mSelectIndex >= 0)
		{
			String path = PictureSelectHelper.getInstance().getPath(mSelectIndex);
			mPictureViewList.get(mSelectIndex).setPicturePath(path);
			mPathList.set(mSelectIndex, path);
			PictureSelectHelper.getInstance().setCurrentIndex(-1);
		}

		// 检查是否有选中的品牌
		// Filter slot 0 holds the brand chosen on the filter page opened by goToBrandPage(). Only a
		// tag with an id (a chosen brand, not the cleared 全部品牌) marks the requirement as met.
		Define.INFO_TAG tag = (Define.INFO_TAG) BrandParser.getInstance().getSelectFilter(Define.FilterType.FILTER_BRAND);
		// Runs on every resume, so a brand picked on the filter page replaces the earlier choice
		// and its id goes into the request's tagid.
		if (null != tag && !TextUtils.isEmpty(tag.id))
		{
			mBrandTextView.setText(tag.name);
			mSellInfo.tagid = tag.id;
			mIsHasBrand = true;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes the condition popup if it is open; otherwise it asks for confirmation
		// before discarding the form.
		if (mPopupView.isShown())
		{
			mPopupView.setVisibility(View.INVISIBLE);
		}
		else
		{
			MessageHelper.getInstance().showPopup(this, "", "确定要放弃吗？", new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Clears the selector's pictures so they are not carried into the next
					// transfer page.
					PictureSelectHelper.getInstance().clear();
					StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_TRANSFER);
				}
			});
		}
	}

	@Override
	public void onClick(View v)
	{
		// The row layout and its text and image share one case, so a tap on any of them flips the
		// flag once. Each toggle flips the flag first and then refreshes the view from the new
		// value.
		switch (v.getId())
		{
		case R.id.activity_transfer_layout_brand:
			goToBrandPage();
			break;
		case R.id.activity_transfer_layout_yijia:
		case R.id.activity_transfer_text_yijia:
			mIsAcceptYijia = (!mIsAcceptYijia);
			clickYijia();
			break;
		case R.id.activity_transfer_layout_fangchendai:
		case R.id.activity_transfer_text_fangchendai:
		case R.id.activity_transfer_img_fangchendai:
			misHasFangChen = (!misHasFangChen);
			clickFangChen();
			break;
		case R.id.activity_transfer_layout_card:
		case R.id.activity_transfer_text_certificate:
		case R.id.activity_transfer_img_certificate:
			misHasCertificate = (!misHasCertificate);
			clickCertificate();
			break;
		case R.id.activity_transfer_layout_pingzheng:
		case R.id.activity_transfer_text_pingzheng:
		case R.id.activity_transfer_img_pingzheng:
			misHasPingZheng = (!misHasPingZheng);
			clickPingZheng();
			break;
		case R.id.activity_transfer_img_chengse_suggest:
			goToChengsePage();
			break;
		case R.id.activity_transfer_text_select_chengse:
		case R.id.activity_transfer_img_chengse:
			mPopupView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void startSell()
	{
		// Checks run in a fixed order and stop at the first failure with a toast. Fields that
		// passed are already written into mSellInfo, so a later failure leaves those fields
		// updated.
		String description = mDescriptionEditText.getText().toString();
		if (TextUtils.isEmpty(description))
		{
			MessageHelper.getInstance().showToast("请添加描述");
			return;
		}
		mSellInfo.detail = description;

		String name = mProductNameEditText.getText().toString();
		if (TextUtils.isEmpty(name))
		{
			MessageHelper.getInstance().showToast("请填写名称");
			return;
		}
		mSellInfo.name = name;

		if (!mIsHasBrand)
		{
			MessageHelper.getInstance().showToast("请选择品牌");
			return;
		}

		String buyPrice = mOriginalPriceEditText.getText().toString();
		if (TextUtils.isEmpty(buyPrice))
		{
			MessageHelper.getInstance().showToast("请填写买入价");
			return;
		}
		mSellInfo.buyprice = buyPrice;

		String sellPrice = mSellPriceEditText.getText().toString();
		if (TextUtils.isEmpty(sellPrice))
		{
			MessageHelper.getInstance().showToast("请填写售价");
			return;
		}
		mSellInfo.saleprice = sellPrice;

		if (!misHasChengSe)
		{
			MessageHelper.getInstance().showToast("请选择成色");
			return;
		}

		String size = mSizeEditText.getText().toString();
		if (TextUtils.isEmpty(size))
		{
			MessageHelper.getInstance().showToast("请填写尺寸信息");
			return;
		}
		mSellInfo.size = size;

		String phone = mPhoneEditText.getText().toString();
		if (TextUtils.isEmpty(phone))
		{
			MessageHelper.getInstance().showToast("请填写手机号码");
			return;
		}
		mSellInfo.contact = phone;

		// Creates the picture list only when it is null, so message 1 can clear and refill it.
		if (null == mSellInfo.picurl)
		{
			mSellInfo.picurl = new ArrayList<String>();
		}

		int count = mPathList.size();
		int nPictureSize = 0;
		// Counts non-empty slots; the order of iteration does not affect the count.
		for (int i = count - 1; i >= 0; i--)
		{
			String path = mPathList.get(i);
			if (!TextUtils.isEmpty(path))
			{
				nPictureSize++;
			}
		}

		// For example, with nine slots and five pictures the user sees the minimum-six toast and
		// nothing is uploaded.
		if (6 > nPictureSize)
		{
			MessageHelper.getInstance().showToast("请至少选择6张图片");
			return;
		}
		// Shows a progress dialog and starts the upload loop at mUploadIndex; message 1 or 2
		// dismisses the dialog.
		MessageHelper.getInstance().showProcessing(this, "正在上传图片");
		mHandler.sendEmptyMessage(1);
	}

	private void goToChengsePage()
	{
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("title", getString(R.string.transfer_text_chengse));
		// Opens a web page whose title and address come from string resources.
		data.put("url", getString(R.string.url_product_detail_chengse));
		StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB, data);
	}

	private void goToBrandPage()
	{
		Map<String, Object> data = new HashMap<String, Object>();
		// Opens the filter page in brand mode; the choice is read back through BrandParser in
		// onResume.
		data.put("type", Define.FilterType.FILTER_BRAND);
		StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_FILTER, data);
	}

	private void clickPriceReference()
	{

	}

	private void clickYijia()
	{
		if (mIsAcceptYijia)
		{
			mYijiaImageView.setImageResource(R.drawable.transfer_img_protocal_select);
			mYijiaTextView.setTextColor(getResources().getColor(R.color.color_filter_text));
		}
		else
		{
			mYijiaImageView.setImageResource(R.drawable.transfer_img_protocal_unselect);
			mYijiaTextView.setTextColor(getResources().getColor(R.color.color_edit_hint));
		}
	}

	private void clickFangChen()
	{
		if (misHasFangChen)
		{
			mFangChenDaiImageView.setImageResource(R.drawable.transfer_img_protocal_select);
			mFangChenDaiTextView.setTextColor(getResources().getColor(R.color.color_filter_text));
		}
		else
		{
			mFangChenDaiImageView.setImageResource(R.drawable.transfer_img_protocal_unselect);
			mFangChenDaiTextView.setTextColor(getResources().getColor(R.color.color_edit_hint));
		}
	}

	private void clickCertificate()
	{
		if (misHasCertificate)
		{
			mCertificateImageView.setImageResource(R.drawable.transfer_img_protocal_select);
			mCertificateTextView.setTextColor(getResources().getColor(R.color.color_filter_text));
		}
		else
		{
			mCertificateImageView.setImageResource(R.drawable.transfer_img_protocal_unselect);
			mCertificateTextView.setTextColor(getResources().getColor(R.color.color_edit_hint));
		}
	}

	private void clickPingZheng()
	{
		if (misHasPingZheng)
		{
			mPingZhengImageView.setImageResource(R.drawable.transfer_img_protocal_select);
			mPingZhengTextView.setTextColor(getResources().getColor(R.color.color_filter_text));
		}
		else
		{
			mPingZhengImageView.setImageResource(R.drawable.transfer_img_protocal_unselect);
			mPingZhengTextView.setTextColor(getResources().getColor(R.color.color_edit_hint));
		}
	}

	private void setData()
	{
		// An edit passed without a category hides the brand, attachment and phone rows and derives
		// the category name from the order's numeric code. Any code other than 1 to 5 falls back
		// to "small_leather_goods".
		if (TextUtils.isEmpty(mCategory) && null != mData)
		{
			mBrandLayout.setVisibility(View.GONE);
			mFuJianLayout.setVisibility(View.GONE);
			mPhoneLayout.setVisibility(View.GONE);

			String category = mData.catagory;
			if ("1".equals(category))
			{
				mCategory = "bag";
			}
			else if ("2".equals(category))
			{
				mCategory = "shoe";
			}
			else if ("3".equals(category))
			{
				mCategory = "accessories";
			}
			else if ("4".equals(category))
			{
				mCategory = "watch";
			}
			else if ("5".equals(category))
			{
				mCategory = "shoushi";
			}
			else
			{
				mCategory = "small_leather_goods";
			}
		}

		if (null == mPictureIdList)
		{
			mPictureIdList = new ArrayList<Integer>();
		}
		// Each branch sets mTitles and nine sample drawables for its category. A category name
		// matching no branch leaves mTitles as it was.
		mPictureIdList.clear();
		if ("bag".equalsIgnoreCase(mCategory))
		{
			mTitles = getResources().getStringArray(R.array.bag_text_sell);

			mPictureIdList.add(R.drawable.bag_img_sell_0);
			mPictureIdList.add(R.drawable.bag_img_sell_1);
			mPictureIdList.add(R.drawable.bag_img_sell_2);
			mPictureIdList.add(R.drawable.bag_img_sell_3);
			mPictureIdList.add(R.drawable.bag_img_sell_4);
			mPictureIdList.add(R.drawable.bag_img_sell_5);
			mPictureIdList.add(R.drawable.bag_img_sell_6);
			mPictureIdList.add(R.drawable.bag_img_sell_7);
			mPictureIdList.add(R.drawable.bag_img_sell_8);

		}
		else if ("shoe".equalsIgnoreCase(mCategory))
		{
			mTitles = getResources().getStringArray(R.array.shoe_text_sell);

			mPictureIdList.add(R.drawable.shoe_img_sell_0);
			mPictureIdList.add(R.drawable.shoe_img_sell_1);
			mPictureIdList.add(R.drawable.shoe_img_sell_2);
			mPictureIdList.add(R.drawable.shoe_img_sell_3);
			mPictureIdList.add(R.drawable.shoe_img_sell_4);
			mPictureIdList.add(R.drawable.shoe_img_sell_5);
			mPictureIdList.add(R.drawable.shoe_img_sell_6);
			mPictureIdList.add(R.drawable.shoe_img_sell_7);
			mPictureIdList.add(R.drawable.shoe_img_sell_8);
		}
		else if ("small_leather_goods".equalsIgnoreCase(mCategory))
		{
			mTitles = getResources().getStringArray(R.array.leather_text_sell);

			mPictureIdList.add(R.drawable.leather_img_sell_0);
			mPictureIdList.add(R.drawable.leather_img_sell_1);
			mPictureIdList.add(R.drawable.leather_img_sell_2);
			mPictureIdList.add(R.drawable.leather_img_sell_3);
			mPictureIdList.add(R.drawable.leather_img_sell_4);
			mPictureIdList.add(R.drawable.leather_img_sell_5);
			mPictureIdList.add(R.drawable.leather_img_sell_6);
			mPictureIdList.add(R.drawable.leather_img_sell_7);
			mPictureIdList.add(R.drawable.sell_img_more);
		}
		else if ("shoushi".equalsIgnoreCase(mCategory))
		{
			mTitles = getResources().getStringArray(R.array.jewelry_text_sell);

			mPictureIdList.add(R.drawable.jewelry_img_sell_0);
			mPictureIdList.add(R.drawable.jewelry_img_sell_1);
			mPictureIdList.add(R.drawable.jewelry_img_sell_2);
			mPictureIdList.add(R.drawable.jewelry_img_sell_3);
			mPictureIdList.add(R.drawable.jewelry_img_sell_4);
			mPictureIdList.add(R.drawable.jewelry_img_sell_5);
			mPictureIdList.add(R.drawable.sell_img_more);
			mPictureIdList.add(R.drawable.sell_img_more);
			mPictureIdList.add(R.drawable.sell_img_more);
		}
		else if ("accessories".equalsIgnoreCase(mCategory))
		{
			mTitles = getResources().getStringArray(R.array.accessories_text_sell);

			mPictureIdList.add(R.drawable.accessories_img_sell_0);
			mPictureIdList.add(R.drawable.accessories_img_sell_1);
			mPictureIdList.add(R.drawable.accessories_img_sell_2);
			mPictureIdList.add(R.drawable.accessories_img_sell_3);
			mPictureIdList.add(R.drawable.accessories_img_sell_4);
			mPictureIdList.add(R.drawable.accessories_img_sell_5);
			mPictureIdList.add(R.drawable.accessories_img_sell_6);
			mPictureIdList.add(R.drawable.accessories_img_sell_7);
			mPictureIdList.add(R.drawable.sell_img_more);
		}
		else if ("watch".equalsIgnoreCase(mCategory))
		{
			mTitles = getResources().getStringArray(R.array.watch_text_sell);

			mPictureIdList.add(R.drawable.watch_img_sell_0);
			mPictureIdList.add(R.drawable.watch_img_sell_1);
			mPictureIdList.add(R.drawable.watch_img_sell_2);
			mPictureIdList.add(R.drawable.watch_img_sell_3);
			mPictureIdList.add(R.drawable.watch_img_sell_4);
			mPictureIdList.add(R.drawable.watch_img_sell_5);
			mPictureIdList.add(R.drawable.watch_img_sell_6);
			mPictureIdList.add(R.drawable.sell_img_more);
			mPictureIdList.add(R.drawable.sell_img_more);
		}

		// Slots must exist before the edit data below writes into them by index.
		setDefaultPictures();
		// 设置图片选择类，告诉图片选择器我一共要选择多少张照片
		PictureSelectHelper.getInstance().initPictureList(mTitles.length);
		if (null != mData)
		{
			// 编辑
			if (null != mData.picurl)
			{
				// Server URLs go into the same slot index in all three places, so each edited
				// order's picture list must not be longer than the slot count. Because these URLs
				// start with "http:", the upload loop skips them.
				int count = mData.picurl.size();
				for (int i = 0; i < count; i++)
				{
					String url = mData.picurl.get(i);
					mPathList.set(i, url);
					mPictureUrlList.set(i, url);
					mPictureViewList.get(i).setPictureUrl(url);
				}
			}
			mDescriptionEditText.setText(mData.detail);
			mProductNameEditText.setText(mData.name);
			mBrandTextView.setText(mData.brandid);
			mOriginalPriceEditText.setText(mData.buyprice);
			mSellPriceEditText.setText(mData.saleprice);
			// Anything other than "0", including null, counts as accepting.
			mIsAcceptYijia = !"0".equals(mData.yijia);
			clickYijia();
			mIsHasBrand = true;
			// Edit mode marks these flags as satisfied so validation passes without the user
			// picking them again; the order holds no dust-bag or receipt value, so both show
			// ticked, as they will be sent, and the user can untick them.
			misHasFangChen = true;
			misHasChengSe = true;
			misHasCertificate = true;
			clickFangChen();
			clickCertificate();

			// Converts the stored condition code into the label shown in the condition row.
			String chengse = UtilHelper.getChengse(mData.chengse);
			mChengSeTextView.setText(chengse);
			mSizeEditText.setText(mData.size);
			mPhoneEditText.setText(mData.contact);
		}
	}

	private void setDefaultPictures()
	{
		if (null != mTitles)
		{
			// Appends one view and one empty path and URL entry per title, so the three lists stay
			// the same length and share slot indexes.
			int count = mTitles.length;
			if(null == mPictureViewList){
				mPictureViewList = new ArrayList<SellPictureItemView>();
			}
			
			if(null == mPictureUrlList){
				mPictureUrlList = new ArrayList<String>();
			}
			
			mPictureViewList.clear();
			
			if(null == mPathList){
				mPathList = new ArrayList<String>();
			}
			
			mPathList.clear();
			for (int i = 0; i < count; i++)
			{
				SellPictureItemView item = new SellPictureItemView(this);
				item.setData("", mPictureIdList.get(i), mTitles[i], i);
				item.setCallback(mRemoveSellPicture);
				mPicturesLayout.addView(item);
				mPictureViewList.add(item);
				mPictureUrlList.add("");
				mPathList.add("");
			}
		}
	}

	/**
	 * Looks up the views, wires click and text listeners, and sets the initial toggle state. It
	 * must run before setData and onResume, because both use these views and mSellInfo.
	 */
	private void init()
	{

		mTitleView = (TitleView) mRootView.findViewById(R.id.activity_transfer_view_title);
		mProductNameEditText = (EditText) mRootView.findViewById(R.id.activity_transfer_edit_name);
		mDescriptionEditText = (EditText) mRootView.findViewById(R.id.activity_transfer_edit_description);
		mBrandLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_transfer_layout_brand);

		mBrandTextView = (TextView) mRootView.findViewById(R.id.activity_transfer_text_brand_content);
		mOriginalPriceEditText = (EditText) mRootView.findViewById(R.id.activity_transfer_edit_purchase_price_content);
		mSellPriceEditText = (EditText) mRootView.findViewById(R.id.activity_transfer_edit_selling_price_content);
		mPriceReferenceTextView = (TextView) mRootView.findViewById(R.id.activity_transfer_text_pricesuggest);
		mYijiaLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_transfer_layout_yijia);

		mYijiaImageView = (ImageView) mRootView.findViewById(R.id.activity_transfer_img_yijia);
		mYijiaTextView = (TextView) mRootView.findViewById(R.id.activity_transfer_text_yijia);
		mHandPriceTextView = (TextView) mRootView.findViewById(R.id.activity_transfer_text_price_hand_content);

		mFangChenDaiTextView = (TextView) mRootView.findViewById(R.id.activity_transfer_text_fangchendai);
		mFangChenDaiImageView = (ImageView) mRootView.findViewById(R.id.activity_transfer_img_fangchendai);
		mCertificateImageView = (ImageView) mRootView.findViewById(R.id.activity_transfer_img_certificate);
		mCertificateTextView = (TextView) mRootView.findViewById(R.id.activity_transfer_text_certificate);
		mPingZhengImageView = (ImageView) mRootView.findViewById(R.id.activity_transfer_img_pingzheng);
		mPingZhengTextView = (TextView) mRootView.findViewById(R.id.activity_transfer_text_pingzheng);
		mChengSeImageView = (ImageView) mRootView.findViewById(R.id.activity_transfer_img_chengse_suggest);
		mChengSeTextView = (TextView) mRootView.findViewById(R.id.activity_transfer_text_select_chengse);
		mChengSeImageView2 = (ImageView) mRootView.findViewById(R.id.activity_transfer_img_chengse);
		mSizeEditText = (EditText) mRootView.findViewById(R.id.activity_transfer_edit_size);
		mPhoneEditText = (EditText) mRootView.findViewById(R.id.activity_transfer_edit_phone);
		mPopupView = (ChengSePopupView) mRootView.findViewById(R.id.activity_transfer_view_chengse_popup);
		// Starts hidden; the condition row or its image shows it, and back hides it.
		mPopupView.setVisibility(View.INVISIBLE);

		mFangChenDaiLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_transfer_layout_fangchendai);
		mCardLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_transfer_layout_card);
		mPingZhengLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_transfer_layout_pingzheng);
		mFuJianLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_transfer_layout_certificate);
		mPhoneLayout = (RelativeLayout) mRootView.findViewById(R.id.activity_transfer_layout_phonenumber);
		

		mTitleView.setTitleType(Define.TitleType.TYPE_LEFT_IMAGE_RIGHT_TEXT);
		mTitleView.setTitle(getString(R.string.title_want_consignment), R.drawable.mine_img_leftarrow, getString(R.string.transfer_text_fabu));
		mTitleView.setCallback(mTitleViewInterface);

		mPicturesLayout = (LinearLayout) mRootView.findViewById(R.id.activity_transfer_layout_example);

		mPriceReferenceTextView.setOnClickListener(this);
		mYijiaLayout.setOnClickListener(this);
		mYijiaTextView.setOnClickListener(this);
		mFangChenDaiImageView.setOnClickListener(this);
		mFangChenDaiTextView.setOnClickListener(this);
		mCertificateImageView.setOnClickListener(this);
		mCertificateTextView.setOnClickListener(this);
		mPingZhengImageView.setOnClickListener(this);
		mPingZhengTextView.setOnClickListener(this);
		mChengSeImageView.setOnClickListener(this);
		mChengSeImageView2.setOnClickListener(this);
		mChengSeTextView.setOnClickListener(this);
		mBrandLayout.setOnClickListener(this);
		mFangChenDaiLayout.setOnClickListener(this);
		mCardLayout.setOnClickListener(this);
		mPingZhengLayout.setOnClickListener(this);

		mPopupView.setCallback(mPopupViewCallback);

		// A fresh request object per screen; every later step writes into this instance.
		mSellInfo = new Define.SaleOrderAddInfo();

		// Attached only after the lookups, since the watcher reads mSellPriceEditText and writes
		// mHandPriceTextView.
		mSellPriceEditText.addTextChangedListener(mSellPriceTextWatcher);
		misHasFangChen = false;
		misHasCertificate = false;
		misHasPingZheng = false;
		mIsAcceptYijia = true;
	}

	/*
	 * 上传商品图片
	 */
	private void uploadImage(final String path)
	{
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask()
		{

			@Override
			public void run()
			{
				// The timer runs this one task; cancelling it lets its thread end after the task.
				timer.cancel();
				// 上传图片到七牛
				byte[] result = UtilHelper.getBaseEcode(path);
				final String key = UtilHelper.getRandomFileName();
				UploadManager uploadManager = new UploadManager();
				// Uploads the bytes under a random key with the token held by UserParser. On
				// success, the completion handler stores the resulting URL in the slot at
				// mUploadIndex in both lists and advances the loop.
				uploadManager.put(result, key, UserParser.getInstance().getQiniuToken(), new UpCompletionHandler()
				{
					@Override
					public void complete(String fileName, ResponseInfo info, JSONObject response)
					{
						if (info.isOK())
						{
							String temp = "http://images.example/" + fileName;

							// mUploadIndex still points at this slot because the loop does not
							// advance until this callback runs.
							mPictureUrlList.set(mUploadIndex, temp);

							mPathList.set(mUploadIndex, temp);

							mUploadIndex++;

							mHandler.sendEmptyMessage(1);
						}
						else
						{
							// Message 2 dismisses the progress dialog and resets the loop; no URL
							// is stored for this slot.
							mHandler.sendEmptyMessage(2);
						}
					}
				}, null);
			}
		};
		// Runs the upload on the timer's own thread after 100 ms, which keeps the encoding and the
		// upload call off the handler's thread.
		timer.schedule(timerTask, 100);
	}

}
