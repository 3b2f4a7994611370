/*
 * Decodes product JSON for one of several screens chosen by a parse mode, keeping a separate
 * product list and has-more value per mode, plus one single-product detail. Callers set the mode
 * and the refresh flag, supply parseData, then run; run dispatches to a parse method that replaces
 * or extends the matching list and reports through sendMessage. The getters return the stored
 * lists themselves, so later runs change lists that earlier callers still hold.
 */
package com.lordetra.business.entity;

import com.google.gson.Gson;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.business.BaseParser;

import java.util.ArrayList;

public class ProductParser extends BaseParser {

	private static ProductParser   mInstance =null;
	
	private String TAG="ProductParser";
	
	/**
	 * Must be set before run: a null mode makes the enum switch throw NullPointerException, and
	 * any mode without a case does nothing and sends no message.
	 */
	private Define.ProductParseMode mMode;
	private Define.product mProductInfo;
	
	private ArrayList<Define.product> mNewReleaseList;
	private int mNewReleaseHasMore;
	
	private ArrayList<Define.product> mSectorList;
	private int mSectorHasMore;
	
	private ArrayList<Define.product> mSearchproducts;
	private int mSearchHasMore;
	
	private ArrayList<Define.product> mWishList;
	private int   mWishHasMore;
	
	private ArrayList<Define.product> mCategoryList;
	private int  mCategoryHasMore;
	
	/**
	 * Kept across runs until changed: true clears the current mode's list before adding, false
	 * appends.
	 */
	private boolean mIsRefresh;
	
	public static ProductParser getInstance(){
		if( null == mInstance){
			mInstance = new ProductParser();
		}
		
		return mInstance;
	}
	
	private ProductParser(){
		
	}
	
	public void setMode(Define.ProductParseMode mode){
		mMode = mode;
	}
	
	public void setRefreshFlag(boolean bRefresh){
		mIsRefresh = bRefresh;
	}
	
	/**
	 * Returns the same list as getWishData.
	 */
	public ArrayList<Define.product> getWishList(){
		return mWishList;
	}
	
	public Define.product getProductInfo(){
		return mProductInfo;
	}
	
	public ArrayList<Define.product> getSearchProducts(){
		return mSearchproducts;
	}
	
	public int getSearchHasMore(){
		return mSearchHasMore;
	}
	
	public ArrayList<Define.product> getSectorInfo(){
		return mSectorList;
	}
	
	public int getSectorHasMore(){
		return mSectorHasMore;
	}
	
	public ArrayList<Define.product> getNewReleaseData(){
		return mNewReleaseList;
	}
	
	public int getNewReleaseHasMore(){
		return mNewReleaseHasMore;
	}
	
	public ArrayList<Define.product> getWishData(){
		return mWishList;
	}
	
	public int getWishHasMore(){
		return mWishHasMore;
	}
	
	public ArrayList<Define.product> getCategoryData(){
		return mCategoryList;
	}
	
	public int getCategoryHasMore(){
		return mCategoryHasMore;
	}
	
	@Override
	public void run() {
		switch(mMode){
		case ENUM_NEWRELEASE:
			parseNewReleaseData();
			break;
		case ENUM_SECTOR:
			parseSectorData();
			break;
		case ENUM_LIKE:
			parseWishList();
			break;	
		case ENUM_SEARCH:
			parseSearchData();
			break;
		case ENUM_PRODUCT_DETAIL:
			parseProductInfo();
			break;
		case ENUM_PRODUCT_CATEGORY:
			parseCategoryList();
			break;
		default:
			break;
		}
		
	}
	
	private void parseCategoryList(){
		try{
			// Each list method decodes the same productListInfo shape; a null parseData makes Gson
			// return null, so reading reslist throws and the catch sends STATE_ERROR without
			// touching the list.
			Define.productListInfo reslist = new Gson().fromJson(parseData, Define.productListInfo.class);
			if( null == mCategoryList){
				mCategoryList = new ArrayList<Define.product>();
			}
			
			// Example: a refresh run with 20 products leaves 20; a following run with refresh
			// false and 20 more leaves 40.
			if( mIsRefresh ){
				mCategoryList.clear();
			}
			
			// A missing products field makes addAll throw after any refresh clear has already run,
			// leaving the list emptied or unchanged and the has-more value as before; STATE_ERROR
			// is sent.
			mCategoryList.addAll(reslist.products);
			
			// more is stored as delivered; this class never interprets it.
			mCategoryHasMore = reslist.more;
			
			sendMessage(Define.STATE_SUCCESS);
			
		}catch(Exception e){
			LogHelper.debugLog(TAG, "parseCategoryList error: " + e.toString());
			sendMessage(Define.STATE_ERROR);
		}
	}
	
	private void parseWishList(){
		try{
			Define.productListInfo reslist = new Gson().fromJson(parseData, Define.productListInfo.class);
			
			if( null == mWishList){
				mWishList = new ArrayList<Define.product>();
			}
			
			if( mIsRefresh ){
				mWishList.clear();
			}
			
			mWishList.addAll(reslist.products);
			mWishHasMore = reslist.more;
			
			sendMessage(Define.STATE_SUCCESS);	
			
		}catch(Exception e){
			LogHelper.debugLog(TAG, "parseWishList error: " + e.toString());
			sendMessage(Define.STATE_ERROR);
		}
	}
	private void parseNewReleaseData(){
		try{
			Define.productListInfo reslist = new Gson().fromJson(parseData, Define.productListInfo.class);
		
			if( null == mNewReleaseList){
				mNewReleaseList = new ArrayList<Define.product>();
			}
		
			if( mIsRefresh ){
				mNewReleaseList.clear();
			}
		
			mNewReleaseList.addAll(reslist.products);
			mNewReleaseHasMore = reslist.more;
		
			sendMessage(Define.STATE_SUCCESS);
		}catch(Exception e){
			LogHelper.debugLog(TAG, "parseNewReleaseData error: " + e.toString());
			sendMessage(Define.STATE_ERROR);
		}
	}
	
	private void parseProductInfo(){
		try{
			
			if( null == mProductInfo)
			{
				mProductInfo = new Define.product();
			}
			
			// The detail is replaced wholesale, not merged; on a decode exception the earlier
			// product stays.
			mProductInfo = new Gson().fromJson(parseData, Define.product.class);
			
			sendMessage(Define.STATE_SUCCESS);
			
		}catch(Exception e){
			LogHelper.debugLog(TAG, "parseProductInfo: exception: " + e.toString());
			sendMessage(Define.STATE_ERROR);
		}
	}
	
	/**
	 * Same refresh/append rules as parseNewReleaseData.
	 */
	private void parseSectorData(){
		try{
			Define.productListInfo reslist = new Gson().fromJson(parseData, Define.productListInfo.class);
		
			if( null == mSectorList){
				mSectorList = new ArrayList<Define.product>();
			}
		
			if( mIsRefresh ){
				mSectorList.clear();
			}
		
			mSectorList.addAll(reslist.products);
			mSectorHasMore = reslist.more;
		
			sendMessage(Define.STATE_SUCCESS);
		}catch(Exception e){
			LogHelper.debugLog(TAG, "parseSectorData error: " + e.toString());
			sendMessage(Define.STATE_ERROR);
		}
	}
	
	/**
	 * Same refresh/append rules as parseNewReleaseData.
	 */
	private void parseSearchData(){
		try{
			Define.productListInfo reslist = new Gson().fromJson(parseData, Define.productListInfo.class);
		
			if( null == mSearchproducts){
				mSearchproducts = new ArrayList<Define.product>();
			}
		
			if( mIsRefresh ){
				mSearchproducts.clear();
			}

			// Search results accumulate across pages until a run with the refresh flag set clears
			// them.
			mSearchproducts.addAll(reslist.products);
			mSearchHasMore = reslist.more;
		
			sendMessage(Define.STATE_SUCCESS);
		}catch(Exception e){
			LogHelper.debugLog(TAG, "parseSearchData error: " + e.toString());
			sendMessage(Define.STATE_ERROR);
		}
	}
}
