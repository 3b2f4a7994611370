/*
 * Handles responses for sale-order actions chosen by a parse mode: list modes decode JSON into one
 * of two sale-order lists and a cursor, the off mode reads a boolean result, and the upload, edit
 * and confirm-sold modes report success without reading parseData. Callers set the mode and
 * refresh flag before run; results come back through sendMessage and the getters. The upload flag
 * is a separate value that callers set and read.
 */
package com.lordetra.business.entity;

import com.google.gson.Gson;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.business.BaseParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class SaleOrderParser extends BaseParser {

	private final String TAG ="SaleOrderParser";
	private static SaleOrderParser mInstance = null;
	private Define.SaleOrderParseMode mMode;
	
	private ArrayList<Define.INFO_SALEORDER> mSaleOrderList;
	private ArrayList<Define.INFO_SALEORDER> mMyRecommendList;
	/**
	 * Shared by both lists: whichever list mode ran last sets it.
	 */
	private int mNextCursor;
	
	private boolean   mIsRefresh;
	/**
	 * Only setUploadFlag changes it; no parse method here writes it.
	 */
	private boolean   mIsUploadSuccess = false;
	
	private SaleOrderParser(){
		
	}
	
	public static SaleOrderParser getInstance(){
		if( null == mInstance){
			mInstance = new SaleOrderParser();
		}
		
		return mInstance;
	}
	
	public void setUploadFlag(boolean bres){
		mIsUploadSuccess = bres;
	}
	
	public boolean getUploadFlag(){
		return mIsUploadSuccess;
	}
	
	public void setMode(Define.SaleOrderParseMode mode){
		mMode = mode;
	}
	
	public String getErrorMessage(){
		return mErrorMessage;
	}
	
	public void setRefreshFlag( boolean bRefresh ){
		mIsRefresh = bRefresh;
	}
	
	public ArrayList<Define.INFO_SALEORDER> getSaleOrderList(){
		return mSaleOrderList;
	}
	
	public ArrayList<Define.INFO_SALEORDER> getMyRecommendList(){
		return mMyRecommendList;
	}
	
	public int getNextCursor(){
		return mNextCursor;
	}
	
	@Override
	public void run() {
		// A null mode makes the switch throw NullPointerException, so setMode must come first.
		switch( mMode){
		case ENUM_SALEORDER_UPLOAD:
			parseUpload();
			break;
		case ENUM_SALEORDER_EDIT:
			parseEdit();
			break;
		case ENUM_SALEORDER_USER:
			parseSaleList();
			break;
		case ENUM_SALEORDER_MY_RECOMMEND_LIST:
			parseMyRecommendList();
			break;
		case ENUM_SALEORDER_CONFIRM_SOLD:
			parseConfirmSold();
			break;
		case ENUM_SLAEORDER_OFF:
			parseOff();
			break;
		default:
			break;
		}
		
		
	}
	
	private void parseOff(){
		try{
			JSONObject     jobj = new JSONObject(parseData);
			// optBoolean yields false when the key is missing or not convertible to a boolean, so
			// such a response is reported as STATE_ERROR.
			boolean bRes = jobj.optBoolean("result");
			if ( bRes )
				sendMessage(Define.STATE_SUCCESS);
			else
				sendMessage(Define.STATE_ERROR);
		}catch(Exception e){
			sendMessage(Define.STATE_ERROR);
		}
	}
	
	/**
	 * Sends STATE_SUCCESS regardless of parseData.
	 */
	private void parseConfirmSold(){
		try{
			sendMessage(Define.STATE_SUCCESS);
		}catch(Exception e){
			sendMessage(Define.STATE_ERROR);
		}
	}
	
	private void parseEdit(){
		try{
			sendMessage(Define.STATE_SUCCESS);
		}catch(Exception e){
			sendMessage(Define.STATE_ERROR);
		}	
	}
	
	private void parseUpload(){
		try{
			sendMessage(Define.STATE_SUCCESS);
		}catch(Exception e){
			sendMessage(Define.STATE_ERROR);
		}	
	}
	
	private void parseMyRecommendList(){
		try{
			Define.SaleOrderList preList = new Gson().fromJson(parseData, Define.SaleOrderList.class);
			// Parsed before the list is touched: a null or non-numeric next_cursor throws
			// NumberFormatException, so cursor and list keep their old values and STATE_ERROR is
			// sent. Example: "40" sets the cursor to 40.
			mNextCursor = Integer.parseInt(preList.next_cursor);
			
			LogHelper.debugLog(TAG, "next cursor: " + mNextCursor);
			
			// Both branches create the list on first use; refresh replaces its contents with this
			// page, otherwise the page is appended, e.g. 10 held plus 10 received gives 20.
			if ( mIsRefresh ){
				if( null == mMyRecommendList){
					mMyRecommendList = new ArrayList<Define.INFO_SALEORDER>();
				}
				
				mMyRecommendList.clear();
				mMyRecommendList.addAll(preList.saleorders);
				
			}else{
				if( null == mMyRecommendList){
					mMyRecommendList = new ArrayList<Define.INFO_SALEORDER>();
				}
				mMyRecommendList.addAll(preList.saleorders);
			}
			
			sendMessage(Define.STATE_SUCCESS);
		}catch(Exception e){
			sendMessage(Define.STATE_ERROR);
			LogHelper.debugLog(TAG, "parseMyRecommendList:Exception: " + e.toString());
		}
	}
	
	/**
	 * Same cursor and refresh/append handling as parseMyRecommendList.
	 */
	private void parseSaleList(){
		try{
			Define.SaleOrderList preList = new Gson().fromJson(parseData, Define.SaleOrderList.class);
			mNextCursor = Integer.parseInt(preList.next_cursor);
				
			if( mIsRefresh ){
				if( null == mSaleOrderList){
					mSaleOrderList = new ArrayList<Define.INFO_SALEORDER>();
				}
				
				mSaleOrderList.clear();
				mSaleOrderList.addAll(preList.saleorders);
				
			}else{
				if( null == mSaleOrderList){
					mSaleOrderList = new ArrayList<Define.INFO_SALEORDER>();
				}
				mSaleOrderList.addAll(preList.saleorders);
			}
			
			sendMessage(Define.STATE_SUCCESS);
		}catch(Exception e){
			sendMessage(Define.STATE_ERROR);
			LogHelper.debugLog(TAG, "parseSaleList:Exception: " + e.toString());
		}
	}
}
