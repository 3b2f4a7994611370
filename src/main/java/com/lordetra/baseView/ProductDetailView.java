/*
 * A compound view that inflates a product-detail layout, fills it from a Define.product in
 * setData, and keeps a picture pager in step with a row of dot indicators. Each constructor runs
 * init, which looks up the child views and registers this view as the click listener and as the
 * pager's page-change listener, so setData only works after construction. Call setInterface before
 * setData so the picture list is handed on and picture taps reach the callback. mCurrentIndex
 * holds the selected page and is shared by setData, setCurDot and the picture click handlers. Icon
 * clicks open web pages, toggle the wish state, or show a contact popup whose OK button places a
 * call.
 */
package com.lordetra.baseView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lordetra.module.home.BannerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener{
	private View mRootView = null;
	private ViewPager mPicturesViewPager = null;
	private TextView mChengseTextView = null;	
	private TextView mProductNumberTextView = null;
	private ImageView mPromiseImageView = null;
	private ImageView mFivedayImageView = null;
	private ImageView mPhoneImageView = null;
	private TextView mProductNameTextView = null;
	private TextView mDescriptionTextView = null;
	private ImageView mHeadPromiseImageView = null;
	private TextView mPriceTextView = null;
	private ImageView mCollectImageView = null;
	private LinearLayout mPointsLayout = null;
	private Context mContext = null;
	private TextView mSellAcceptTextView = null;
	
	private InterfaceDefine.ProductDetailInterface mProductDetailInterface = null;
	private Define.product mData;
	/**
	 * One dot per picture, added in the same loop as the pages, so index i in this list and in
	 * mViews refer to the same picture.
	 */
	private ArrayList<ImageView> mListDots;
	private List<View> mViews;    
	/**
	 * Index of the selected page; its dot is the one kept disabled, and picture taps pass it to
	 * showPictureBrowseView.
	 */
	private int mCurrentIndex;
	
	public void setInterface(InterfaceDefine.ProductDetailInterface cb)
	{
		mProductDetailInterface = cb;
	}
	
	/**
	 * A null product is ignored and the previously shown product stays on screen.
	 */
	public void setData(Define.product data)
	{
		if (data == null)
		{
			return;
		}
		
		this.mData = data;
		if(mListDots == null){
			mListDots = new ArrayList<ImageView>();
		}
		
		if(mViews == null){
			mViews = new ArrayList<View>();
		}
		
		// The lists and the dot views are cleared so a repeated call does not keep the previous
		// product's pages or dots.
		mListDots.clear();
		mViews.clear();
		mPointsLayout.removeAllViews();

		// A single params object is shared by every page and every dot created below.
		LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		if(null != mProductDetailInterface) {
			// The picture list is passed on even when it is null, before that case is checked
			// below.
			mProductDetailInterface.setPictureList(mData.pictures);
		}
		if(data.pictures == null) {
			
		}else {
			// Each picture adds exactly one page and one dot, so mViews and mListDots always have
			// the same size, which setCurDot's bounds check relies on.
			for (int i = 0; i < data.pictures.size(); i++) {
				NetImageView iv = new NetImageView(getContext());
				iv.setLayoutParams(params);
				String path = data.pictures.get(i);
				iv.setSrc(path);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setOnClickListener(new OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	if(null != mProductDetailInterface) {
				    		// mCurrentIndex is read when the tap happens, not captured from i, so
				    		// it reflects the page the pager last reported as selected.
				    		mProductDetailInterface.showPictureBrowseView(mCurrentIndex);
				    	}
				    }
				});
				
				mViews.add(iv);
				//prepare add points image
				ImageView pointView = new ImageView(getContext());
				pointView.setLayoutParams(params);
				pointView.setBackgroundResource(R.drawable.home_selector_top);
				mPointsLayout.addView(pointView);
				mListDots.add(pointView);
			}
		}
		
		
		// A new adapter is built on each call, so the pager shows the rebuilt page list from its
		// first page.
		BannerAdapter adapter = new BannerAdapter(mViews);

		mPicturesViewPager.setAdapter(adapter);
		// The index resets to 0 to match the new adapter; with three pictures, dot 0 is disabled
		// to mark it selected, and with no pictures no dot is touched.
		mCurrentIndex = 0;
		if (!mListDots.isEmpty()) {
			mListDots.get(mCurrentIndex).setEnabled(false);
		}
		String chengse = UtilHelper.getChengse(data.chengse);
		mChengseTextView.setText(chengse);//成色
		mProductNameTextView.setText(data.name);
		String number = GeneralHelper.getString(R.string.product_detail_text_productnumber);
		mProductNumberTextView.setText(number + " " +  data.id);//产品编号
		
		String price = GeneralHelper.getString(R.string.product_detail_price) + data.price;//价格
		mPriceTextView.setText(price);
		mDescriptionTextView.setText(data.intro);
		
		// Only a yijia value of exactly 1 shows the price-accept text; every other value hides it
		// and frees its space.
		if (data.yijia !=  1 ) {
			mSellAcceptTextView.setVisibility(View.GONE);
		} else {
			mSellAcceptTextView.setText(R.string.price_accept);
			mSellAcceptTextView.setVisibility(View.VISIBLE);
		}
		
		// The icon shows the stored wish state; onBtnCollect flips both the field and this icon
		// later.
		if (1 == mData.iswish)
		{
			mCollectImageView.setImageResource(R.drawable.product_img_collected);
		}
		else
		{
			mCollectImageView.setImageResource(R.drawable.product_img_uncollect);
		}
	}

	/**
	 * Every constructor ends in init, so the child view fields are set whether the view is
	 * inflated from XML or created in code.
	 */
	public ProductDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public ProductDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ProductDetailView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Dispatches on the clicked view's id; ids with no case are ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.view_product_detail_img_collect ://喜欢 点击事件
			onBtnCollect();
			break;

		case R.id.view_product_detail_text_chengse : 
		{		
			String title = GeneralHelper.getString(R.string.transfer_text_chengse);//成色认证
			String web = GeneralHelper.getString(R.string.url_product_detail_chengse);
			goToWebPage(title, web);
		}
		break;
			
		case R.id.view_product_detail_img_promise : //正品承诺 点击事件
		{
			String title = GeneralHelper.getString(R.string.web_title_promise);

			String web = GeneralHelper.getString(R.string.url_promise);
			goToWebPage(title, web);
		}
			break;
			
		case R.id.view_product_detail_img_fiveday : // 五日内换货 点击事件
		{	
			String title = GeneralHelper.getString(R.string.web_title_fiveday);
			
			String web = GeneralHelper.getString(R.string.url_fivedays);
			goToWebPage(title, web);
		}
			break;
			
		case R.id.view_product_detail_img_phone : //购买电话 点击事件
			onBtnPhone();
			break;

		// This id belongs to the popup shown by onBtnPhone, which receives this view as its click
		// listener, so confirming the popup places the call.
		case R.id.popup_ok_btn :
			String number = GeneralHelper.getString(R.string.number_contact_us);
			UtilHelper.call(mContext, number);
			break;
		}
	}
	/*
	 * 点击喜欢的时候：
	 * 如果已经添加过入心意单，再点击喜欢，会从心意单里删除
	 * 本地状态直接修改
	 */
	private void onBtnCollect() {
		
		// Guards against taps that arrive before setData has stored a product.
		if (mData == null)
		{
			return;
		}
		
		// The request is sent with a null callback and the local state is flipped right away
		// without waiting for a result; for example, iswish 1 becomes 0, the icon switches to
		// uncollected and a removal toast appears.
		ParserHelper.getParserHelper().collectProduct(mData.id, null);
		if (1 == mData.iswish)//去掉喜欢
		{	
			mData.iswish = 0;
			mCollectImageView.setImageResource(R.drawable.product_img_uncollect);
			MessageHelper.getInstance().showToast("已移出心意单");
		}
		else//加入喜欢
		{	
			mData.iswish = 1;
			mCollectImageView.setImageResource(R.drawable.product_img_collected);
			MessageHelper.getInstance().showToast("已加入心意单");
		}
	}

	/**
	 * 点击购买电话
	 */
	private void onBtnPhone() {
		String title = GeneralHelper.getString(R.string.title_contact_us_dialog);
		String content = GeneralHelper.getString(R.string.content_contact_us_dialog);		
		MessageHelper.getInstance().showPopup(mContext, title, content, this);
	}
	
	/**
	 * 跳网页
	 */
	private void goToWebPage(String title, String webSite) {
		// The target page reads its title and address from the keys "title" and "url" in this map.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("url", webSite);
		StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEB, map);
	}
	
	private void init(Context context) {
		mContext = context;
		// Inflating with this view as the root attaches the layout's views as children of this
		// LinearLayout.
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_product_detail, this);

		mHeadPromiseImageView= (ImageView) mRootView.findViewById(R.id.view_product_detail_img_promise_head);//头部的保障
        mPicturesViewPager = (ViewPager) mRootView.findViewById(R.id.view_product_detail_view_pictures);
        mPromiseImageView = (ImageView) mRootView.findViewById(R.id.view_product_detail_img_promise);//正品承诺
        mFivedayImageView = (ImageView) mRootView.findViewById(R.id.view_product_detail_img_fiveday);//五日换货
        mPhoneImageView = (ImageView) mRootView.findViewById(R.id.view_product_detail_img_phone);//电话
        mChengseTextView = (TextView) mRootView.findViewById(R.id.view_product_detail_text_chengse);
        mProductNumberTextView = (TextView) mRootView.findViewById(R.id.view_product_detail_text_productnumber);
        mSellAcceptTextView  = (TextView) mRootView.findViewById(R.id.view_product_detail_text_sell_accept);
        mDescriptionTextView = (TextView) mRootView.findViewById(R.id.view_product_detail_text_description_info);//描述信息
        mPriceTextView = (TextView) mRootView.findViewById(R.id.view_product_detail_text_price);
        mCollectImageView = (ImageView) mRootView.findViewById(R.id.view_product_detail_img_collect);//喜欢 星星
        mProductNameTextView = (TextView) mRootView.findViewById(R.id.view_product_detail_text_description);
        
        mPointsLayout = (LinearLayout) mRootView.findViewById(R.id.view_product_detail_layout_points);

        // 设置图片的移动监听
        mPicturesViewPager.setOnPageChangeListener(this);

        // Rescales the whole inflated tree for the screen once all child references have been
        // fetched.
        ScreenAdapterHelper.getInstance(GeneralHelper.getApplicationContext()).deepRelayout(mRootView);
        mChengseTextView.setOnClickListener(this);
        mPromiseImageView.setOnClickListener(this);
        mFivedayImageView.setOnClickListener(this);
        mPhoneImageView.setOnClickListener(this);
        mCollectImageView.setOnClickListener(this);
	}
	
	/**
	 * Positions outside 0 to mViews.size() - 1 are ignored rather than passed to the pager.
	 */
	private void setCurView(int position){
		if (position < 0 || position >= mViews.size()) {
			return;
		}
		mPicturesViewPager.setCurrentItem(position);
	}
	
	private void setCurDot(int position){
		// Skips out-of-range positions and reselection of the current page; moving from 0 to 2
		// disables dot 2, re-enables dot 0 and sets mCurrentIndex to 2.
		if (position < 0 || position > mViews.size() - 1 || mCurrentIndex == position) {
			return;
		}
		mListDots.get(position).setEnabled(false);//选中
		mListDots.get(mCurrentIndex).setEnabled(true);
		
		mCurrentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Page selection is the only thing that moves mCurrentIndex after setData, so swiping also
		// changes which image a tap opens in the browser.
		setCurDot(position);
	}
}
