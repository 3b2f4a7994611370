/*
 * Holds the constants and plain data records shared across the app. Nested classes of int or
 * String constants name message codes, list row kinds, title bar layouts and similar choices.
 * KEY_PAGEID names the pages that the page helper opens, closes and keeps info for. The remaining
 * nested classes are records with public fields and no behaviour beyond INFO_TAG.clear. None of
 * them validate or default their fields, so unset objects and strings stay null and numbers stay
 * zero.
 */
package com.lordetra.baseFunction;

import java.util.ArrayList;
import java.util.List;

public class Define
{
	public static class KEY_STATICTYPE
	{
		public final static String KEY_PAGEHELPER = "key_pageHelper";
		public final static String KEY_UI_HANDLER = "key_Handler";
	}
	
	/**
	 * Values for Message.what; GeneralHelper's handler acts only on KEY_PAGEFINISH, expecting
	 * msg.obj to be a KEY_PAGEID, and ignores the other codes.
	 */
	public static class KEY_MSGINFO
	{
		public final static int KEY_EXECEVENT = 1;
		public final static int KEY_PARSERFINISH = 2;
		public final static int KEY_DBEVENT = 3;
		public final static int KEY_PAGEFINISH = 4;
		public final static int KEY_THREADFINISH = 5;
	}
	
	/**
	 * Row kinds numbered consecutively from 0 to 5, carried in HomeListItemInfo.itemType.
	 */
	public static class HomeListItemType
	{
		public final static int TYPE_BANNER = 0;
		public final static int TYPE_SELL = 1;
		public final static int TYPE_SECTOR = 2;
		public final static int TYPE_BOTTOM = 3;
		public final static int TYPE_DIVIDER = 4;
		public final static int TYPE_APPRAISE_ITEM= 5;
	}
	
	public static class FilterType
	{
		public final static int FILTER_BRAND = 0;
		public final static int FILTER_FILTER = 1;
		public final static int FILTER_SORT = 2;
	}
	
	public static class PersonalSettingType
	{
		public final static int NICKNAME_SETTING = 0;
		public final static int LOCATION_SETTING = 1;		
	}
	
	public static class MyPurchaseItemType
	{
		public final static int TYPE_BALANCE = 0;
		public final static int TYPE_TRANSFER = 1;
		public final static int TYPE_DETAIL = 2;
		public final static int TYPE_DETAIL_TITLE = 3;
	}
	
	/**
	 * Title bar layouts passed to TitleView.setTitleType. PictureGroupActivity uses TYPE_BACK,
	 * PictureSelectActivity uses TYPE_TWO_IMAGE and AllPicturesActivity uses
	 * TYPE_LEFT_IMAGE_RIGHT_TEXT. Each pairs it with a setTitle call taking the title text plus
	 * drawables or strings.
	 */
	public static class TitleType
	{
		public final static int TYPE_BACK = 0;
		public final static int TYPE_ONLY_TITLE = 1;
		public final static int TYPE_TWO_TEXT = 2;
		public final static int TYPE_TWO_IMAGE = 3;
		public final static int TYPE_ONLY_RIGHT_IMAGE = 4;
		public final static int TYPE_LEFT_IMAGE_RIGHT_TEXT = 5;
	}
	
	public static class SessionType
	{
		public final static int Session_sector = 0;
		public final static int Session_latest = 1;
		public final static int Session_hurrytosell = 2;
	}
	
	/**
	 * Page identifiers handed to the page helper's jumpPage, finishPage and getPageInfo. Each
	 * activity closes itself with its own value. For example, after a crop is saved
	 * PictureSelectActivity finishes PAGE_PICTURE_SELECT and then PAGE_ALL_PICTURES,
	 * PAGE_PICTURE_GROUP and PAGE_PHOTO.
	 */
	public static enum KEY_PAGEID
	{
		PAGE_START,
		PAGE_HOME,
		PAGE_WELCOME,
		PAGE_PRODUCT_DETAIL,
		PAGE_WEB,
		PAGE_SESSION,
		PAGE_AUTHENTICATE_DETAIL,
		PAGE_LOGIN_MAIN,
		PAGE_PHONE_LOGIN,
		PAGE_REGIST,
		PAGE_RESET_PASSWORD,
		PAGE_GENERAL_SETTING,
		PAGE_PERSONAL_MAIN_SETTING,
		PAGE_PERSONAL_DETAIL_SETTING,
		PAGE_WISH_LIST,
		PAGE_PURCHASE,
		PAGE_TRANSFER,
		PAGE_MY_RECOMMEND,
		PAGE_MY_AUTHENTICATION,
		PAGE_MY_CONSIGNMENT,
		PAGE_MY_ORDER,
		PAGE_CONSIGNMENT_PROCESS,
		PAGE_EARN_MONEY,
		PAGE_FILTER,
		PAGE_START_AUTHENTICATION,
		PAGE_PHOTO,
		PAGE_GALLERY,
		PAGE_ALL_PICTURES,
		PAGE_PICTURE_GROUP,
		PAGE_PICTURE_SELECT,
		PAGE_SEARCH_RESULT,
		PAGE_CUSTOMER_CENTER,
		PAGE_ZHIFUBAO,
		PAGE_CARD,
		PAGE_LATEST
		
	}
	
	/**
	 * Three distinct int state codes, 1 to 3; zero is none of them, so an int field left at its
	 * default 0 matches no state.
	 */
	public static final int STATE_ERROR = 1;
	
	public static final int STATE_SUCCESS = 2;
	
	public static final int STATE_HOST_UNKNOWN = 3;
	
	public static class HomePageInfo
	{
		public ArrayList<BannerInfo> banners;
		public ArrayList<SectorInfo> sectors;
	}
	
	public static class SectorInfo
	{
		public String id;
		public String name;
		public String bannerurl;
		public long starttime;
		public long endtime;
		public long currenttime;
	}
	
	public static class BannerInfo
	{
		public String id;
		public String picurl;
		public String weburl;
		public String sectorid;
	}
	
	/**
	 * itemData is typed Object, so a reader has to cast it according to itemType.
	 */
	public static class HomeListItemInfo
	{
		public int itemType;
		public Object itemData;
	}
	
	public enum ProductParseMode
	{
		ENUM_NEWRELEASE,
		ENUM_SECTOR,
		ENUM_SORT,
		ENUM_LIKE,
		ENUM_SEARCH,
		ENUM_PRODUCT_DETAIL,
		ENUM_PRODUCT_VISIT,
		ENUM_PRODUCT_WISH,
		ENUM_PRODUCT_CATEGORY,
	}
	
	public enum UserParseMode
	{
		ENUM_SIGNUP,
		ENUM_GETAUTHCODE,
		ENUM_RESETPASSWORD,
		ENUM_SIGNIN,
		ENUM_LOGINTHIRDPART,
		ENUM_CHECK_USERNAME,
		ENUM_EDIT_USER,
		ENUM_USER_SHOW,
		ENUM_MY_PURCHASE_LIST,
		ENUM_ACTION_LIST,
		ENUM_QINIU_TOKEN,
		ENUM_TAKE_MONEY_TO_ZHIFUBAO,
		ENMU_TAKE_MONEY_TO_CARD,
		
	}
	
	public enum SaleOrderParseMode
	{
		ENUM_SALEORDER_UPLOAD,
		ENUM_SALEORDER_EDIT,
		ENUM_SALEORDER_USER,
		ENUM_SALEORDER_MY_RECOMMEND_LIST,
		ENUM_SALEORDER_CONFIRM_SOLD,
		ENUM_SLAEORDER_OFF,
		
	}
	
	public enum Type_Validate
	{
		ENUM_VALIDATE_LIST,
		ENUM_COMMENT_LIST,
		ENUM_COMMENT_SNED,
		ENUM_VALIDATE_MY_AUTHENTICATION,
		ENUM_VALIDATE_CHECK,
		ENUM_VALIDATE_START_AUTHEN,
		ENUM_VALIDATE_EDIT_AUTHEN,
		ENUM_VALIDATE_SHOW,
		
	}

	/**
	 * Comment kinds are the String values "0" and "1", not ints, matching the String type of
	 * INFO_COMMENT.type; compare them with equals, not ==.
	 */
	public static class TYPE_COMMENT
	{
		public final static String COMMENT_AUTHENTICATION= "0";
		public final static String COMMENT_COMMENT= "1";
	}
	
	/**
	 * Action codes skip 2: only 1 and 3 are defined here.
	 */
	public static class TYPE_ACTION
	{
		public final static int ACTION_TRANSFER = 1;
		public final static int ACTION_DYNAMIC = 3;
	}
	
	public static class TYPE_ITEM
	{
		public final static int TYPE_CONSIGNMENT = 0;
		public final static int TYPE_RECOMMEND = 1;
	}
	
	public static class ProductOrderType
	{
		public final static int ORDER_TYPE_RECOMMEND = 0;
		public final static int ORDER_TYPE_LATEST = 1;
		public final static int ORDER_TYPE_LESTPRICE = 2;
		public final static int ORDER_TYPE_MOSTPRICE = 3;
	}
	
	public static class UserSignUp
	{
		public String accesstoken;
		public AccountInfo user;
	}
	
	public static class AccountInfo
	{
		public String nickname;
		public String photo;
		public String id;
		public String username;
		public String sex;
		public String location;
		public String point;
		public String photonum;
		public String follownum;
		public String followednum;
		public String likenum;
		public String tagnum;
		public String money;
		public String commission;
		public String type;
		public String battlenum;
		public boolean isfriend;
	}
	
	public static class productListInfo
	{
		public int more;
		public ArrayList<product> products;
	}
	
	/**
	 * price, originprice, stock, status, yijia and iswish are ints while the other scalar fields
	 * are Strings; pictures stays null until assigned.
	 */
	public static class product
	{
		public String id;
		public String name;
		public String chengse;
		public String size;
		public int price;
		public int originprice;
		public String sector_id;
		public String intro;
		public int stock;
		public List<String> pictures;
		public String coverurl;
		public int status;
		public int yijia;
		public int iswish;
		
	}
	
	/**
	 * Every field here is a String, including the prices and yijia, whereas SaleOrderEditInfo
	 * holds chengse and yijia as ints; values need converting when copied between the two.
	 */
	public static class SaleOrderAddInfo
	{
		public String userid;
		public String name;
		public String chengse;
		public String catagory;
		public String card;
		public String bag;
		public String yijia;
		public String xiaopiao;
		public String buyprice;
		public String saleprice;
		public String channelcode;
		public String size;
		public String detail;
		public String tagid;
		public List<String> picurl;
		public String contact;
	}
	
	/**
	 * next_cursor is a String here and in INFO_BILL_LIST, but an int in ValidateResultInfo and
	 * INFO_ACTION_LIST, so cursor handling cannot be shared across these lists without conversion.
	 */
	public static class SaleOrderList
	{
		public String next_cursor;
		public ArrayList<INFO_SALEORDER> saleorders;
	}
	
	public static class SaleOrderEditInfo
	{
		public String id;
		public String picurl;
		public String name;
		public int chengse;
		public String size;
		public String detail;
		public String saleprice;
		public String buyprice;
		public int yijia;
	}
	
	/**
	 * date is a String here, a long in ValidateInfo and an int in INFO_COMMENT.
	 */
	public static class INFO_SALEORDER
	{
		public String id;
		public String name;
		public String catagory;
		public String chengse;
		public boolean isrefreshable;
		public int status;
		public List<String> picurl;
		public String saleprice;
		public String buyprice;
		public String size;
		public String date;
		public String detail;
		public String contact;
		public String brandid;
		public String yijia;
		public UserInfo user;
	}	
	
	public static class UserInfo
	{
		public String id;
		public String nickname;
		public String photo;
		public String follownum;
		public String followednum;
		public String likenum;
		public boolean isfriend;
	}
	

	public static class INFO_HTTPPARSERESULT
	{
		public int state;
		public InterfaceDefine.HttpCallback cb;
	}
	
	public static class  ValidateResultInfo
	{
		public int previous_cursor;
		public int next_cursor;
		public ArrayList<ValidateInfo> validates;
	}
	
	/**
	 * Groups a user, a validate, an order and a sale order with an int type, so one action record
	 * can carry any of these payloads; fields not filled stay null.
	 */
	public static class INFO_ACTION
	{
		public UserInfo user;
		public ValidateInfo validate;
		public INFO_ORDER order;
		public INFO_SALEORDER saleorder;
		public int type;
		public String id;
		public String date;
	}
	
	public static class INFO_ACTION_LIST
	{
		public int previous_cursor;
		public int next_cursor;
		public int total_number;
		public ArrayList<INFO_ACTION> actions;
	}
	
	public static class ValidateInfo
	{
		public String id;
		public UserInfo user;
		public long date;
		public String result;
		public int commentnum;
		public List<String> photourls;
		public String shareurl;
		public String text;
		public int status;
	}
	
	public static class INFO_COMMENT
	{
		public String id;
		public String text;
		public int date;
		public INFO_COMMENT_USER commenteduser;
		public String type;
		public String validateid;
		public UserInfo user;
	}
	
	public static class INFO_COMMENT_USER
	{
		public String id;
		public String nickname;
		public String photo;
		public boolean isfriend;
	}
	
	/**
	 * total_number is a String here but an int in INFO_ACTION_LIST and INFO_TAGLIST.
	 */
	public static class INFO_COMMENT_LIST
	{
		public String total_number;
		public ArrayList<INFO_COMMENT> comments;
	}
	
	public static class INFO_ORDER
	{
		public String id;
		public String timestamp;
    	public String userid;
    	public String address;
    	public String paymenttype;
    	public String totalfee;
    	public int status;
    	public String point;
    	public String couriernumber;
		public product product;
	}
	
	public static class INFO_BILL_LIST
	{
		public String next_cursor;
		public  ArrayList<INFO_BILL> bills;
	}
	
	public static class INFO_BILL
	{
		public int id;
		public String date;
		public String beizhu;
		public String amount;
	}
	
	public static class INFO_PICTURE
	{
		public String folderName;
		public String topImagePath;
	}
	
	public static class INFO_TAGLIST
	{
		public int total_number;
		public ArrayList<INFO_TAG> tags;
	}
	
	public static class INFO_TAG
	{
		public String id;
		public boolean isfollowing;
		public String name;
		public String picurl;
		
		/**
		 * Resets the tag to empty strings and false rather than nulls, so after clear the String
		 * fields can be used without null checks.
		 */
		public void clear()
		{
			id = "";
			name ="";
			picurl = "";
			isfollowing = false;
		}
	}
}
