/*
 * Collects the small callback interfaces that views, popups and pages use to hand clicks, selected
 * indexes and values, state codes, removals, refresh requests and measured sizes back to the
 * object that created them. Each is a static nested interface, so it can be implemented without an
 * instance of the outer class.
 */
package com.lordetra.baseFunction;

import java.util.List;

public class InterfaceDefine 
{
	public static interface ParserCallback 
	{
		void callback(int code);
	}
	
	public static interface HttpCallback 
	{
		void onState(int state);
	}
	
	/**
	 * Four separate callbacks let an implementer react to the left or right image or text
	 * independently.
	 */
	public static interface TitleViewInterface
	{
		void clickLeftImage();
		void clickLeftText();
		void clickRightImage();
		void clickRightText();
	}
	
	public static interface OrderPopupViewCallback
	{
		void click(int index);
	}
	
	public static interface RefreshConsignmentListInterface
	{
		void refresh();
	}
	
	public static interface RemoveSellPicture
	{
		void remove(int index);
	}
	
	public static interface ChengSePopupViewCallback
	{
		void click(int index, String value);
	}
	
	public static interface RemoveSelectedPictureCallback
	{
		void remove(String value);
	}
	
	public static interface ProductDetailInterface
	{
		void setPictureList(List<String> pictureList);
		void showPictureBrowseView(int index);
	}
	
	public static interface CommentClickCallback
	{
		void clickComment(Define.UserInfo userInfo);
	}
	
	public static interface CategorySelectorShowCallback
	{
		void showCategorySelectorView();
	}
	
	public static interface OnMeasureListener 
	{  
        public void onMeasureSize(int width, int height);  
    }  
}
