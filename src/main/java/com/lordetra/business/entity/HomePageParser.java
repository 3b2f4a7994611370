/*
 * Decodes parseData as JSON into a single HomePageInfo, keeps it in a shared instance read through
 * getHomePageInfo, and signals success or error through sendMessage.
 */
package com.lordetra.business.entity;

import com.google.gson.Gson;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.business.BaseParser;

public class HomePageParser extends BaseParser {

	public  final String TAG ="HomePageParser";
	
	public  static HomePageParser mInstance =null;
	private Define.HomePageInfo mHomePageInfo;
	
	public HomePageParser(){

	}
	
	public static HomePageParser getInstance(){
		if( null == mInstance ){
			mInstance = new HomePageParser();
		}
		return mInstance;
	}
	
	public Define.HomePageInfo getHomePageInfo(){
		return mHomePageInfo;
	}
	
	@Override
	public void run() {
		try{
			if( mHomePageInfo == null ){
				mHomePageInfo = new Define.HomePageInfo();
			}
			
			// Each run replaces the stored object; if decoding throws, the previous value stays
			// and STATE_ERROR is sent after logging.
			mHomePageInfo = new Gson().fromJson(parseData, Define.HomePageInfo.class);
			sendMessage(Define.STATE_SUCCESS);
			
		}catch(Exception e){
			LogHelper.debugLog(TAG, "Exception: " + e.toString());
			
			sendMessage(Define.STATE_ERROR);
		}

	}

}
