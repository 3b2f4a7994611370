/*
 * Holds a decoded brand tag list plus the current brand, filter and sort selections in one shared
 * instance. setFilter stores a selection keyed by a Define.FilterType constant, getSelectFilter
 * reads it back, and clear resets all three to fixed labels. run decodes parseData into the tag
 * list and sends success, or sends error when decoding throws.
 */
package com.lordetra.business.entity;

import com.google.gson.Gson;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.business.BaseParser;

public class BrandParser extends BaseParser{

	private final String TAG ="BrandParser";
	
	private static BrandParser mInstance =null;
	private Define.INFO_TAGLIST mTaglist;
	
	private Define.INFO_TAG    mSelectedTag;
	private String                   mSelectedFilter;
	private String                   mSelectedSort;
	
	public static BrandParser getInstance(){
		if(null == mInstance){
			mInstance = new BrandParser();
		}
		
		return mInstance;
	}
	
	private BrandParser(){
		mSelectedTag = new Define.INFO_TAG();
		mSelectedFilter = "";
		mSelectedSort = "";
	}
	
	public Define.INFO_TAGLIST getTagList(){
		return mTaglist;
	}
	
	/**
	 * Unknown types are ignored; a filter of the wrong class for its type throws
	 * ClassCastException.
	 */
	public void setFilter(final int types,final Object filter){
		switch (types) {
		case Define.FilterType.FILTER_BRAND:
			mSelectedTag = (Define.INFO_TAG) filter;
			break;
		case Define.FilterType.FILTER_FILTER:
			mSelectedFilter = (String) filter;
			break;
		case Define.FilterType.FILTER_SORT:
			mSelectedSort = (String) filter;
			break;
		default:
			break;
		}
	}

	/**
	 * FILTER_BRAND returns the INFO_TAG itself; the other types return a String, which is empty
	 * for an unknown type.
	 */
	public Object getSelectFilter(final int types){
		String res = "";
		switch (types) {
		case Define.FilterType.FILTER_BRAND:
			return mSelectedTag;
		case Define.FilterType.FILTER_FILTER:
			res = mSelectedFilter;
			break;
		case Define.FilterType.FILTER_SORT:
			res = mSelectedSort;
			break;
		default:
			break;
		}
		return res;
	}

	public void clear(){
		// Works on the stored tag object itself, so a tag earlier passed to setFilter or returned
		// by getSelectFilter is the one modified.
		mSelectedTag.clear();
		mSelectedTag.name = "全部品牌";
		mSelectedFilter = "全部分类";
		mSelectedSort = "推荐";
	}
	
	@Override
	public void run() {
		try{
			if( null == mTaglist){
				mTaglist = new Define.INFO_TAGLIST();
			}
			
			mTaglist = new Gson().fromJson(parseData, Define.INFO_TAGLIST.class);
			
			sendMessage(Define.STATE_SUCCESS);
			
		}catch(Exception e){
			sendMessage(Define.STATE_ERROR);
			LogHelper.debugLog(TAG, "parse error: " + e.toString());
		}
		
		
	}

}
