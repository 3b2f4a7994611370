/*
 * Shared parser whose run does nothing, so it never decodes data or sends a message.
 */
package com.lordetra.business.entity;

import com.lordetra.business.BaseParser;

public class PhotoParser extends BaseParser {

	private static PhotoParser mInstance =null;
	
	public static PhotoParser getInstance(){
		if(null == mInstance){
			mInstance = new PhotoParser();
		}
		
		return mInstance;
	}
	
	private PhotoParser(){
		
	}
	
	@Override
	public void run() {

	}

	
}
