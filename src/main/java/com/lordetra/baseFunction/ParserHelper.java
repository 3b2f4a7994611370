/*
 * Builds the app's HTTP requests to one host and routes each reply to the parser singleton for its
 * kind of data: home page, user, photo, product, sale order, validate or brand. Each request
 * method sets the mode and callback on that parser singleton, starts a GET or POST through the
 * inherited threadManager, and keeps the returned thread id in the field for that parser family.
 * The shared mCallbackListener compares each reply's thread id with those fields, hands the data
 * and error code to parseData with the matching parser, and resets that field to -1. Since each
 * family has one id field, one mode and one callback, a newer request replaces an older pending
 * one in the same family. Signed calls send userid, a timestamp in seconds and an MD5 sign built
 * from userid, access token and timestamp.
 */
package com.lordetra.baseFunction;

import android.text.TextUtils;
import android.widget.ImageView;

import com.lordetra.application.R;
import com.lordetra.business.BaseParserHelper;
import com.lordetra.business.HttpDownLoad;
import com.lordetra.business.ParamsBuilder;
import com.lordetra.business.entity.BrandParser;
import com.lordetra.business.entity.HomePageParser;
import com.lordetra.business.entity.PhotoParser;
import com.lordetra.business.entity.ProductParser;
import com.lordetra.business.entity.SaleOrderParser;
import com.lordetra.business.entity.UserParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * parser类均为单例模式，所有功能以接口的方式提供给上层调用
 */
public class ParserHelper extends BaseParserHelper {

	private final String TAG = "ParserHelper";
	/**
	 * Set to true by the constructor; within this class it is only read and written through the
	 * two accessors below.
	 */
	private boolean mIsAppActive = false;
	/**
	 * Thread id of the pending home page request, or -1 when none is pending. The listener
	 * compares each reply's id with this field and the ones below it.
	 */
	private int mHomeID = -1;
	/**
	 * One field serves every sale order request, so starting any of them overwrites the id of a
	 * sale order request still in flight, and that older reply then matches no branch in the
	 * listener.
	 */
	private int mSaleOrderID = -1;
	private int mBrandID = -1;
	/**
	 * Shared by every request parsed by UserParser: sign up, sign in, token, lists, profile edits
	 * and withdrawals.
	 */
	private int mUserParserID = -1;
	private int mPhotoParserID = -1;
	/**
	 * Shared by every product request whose id is kept. visitProduct deliberately leaves it
	 * unchanged.
	 */
	private int mProductParserID = -1;
	/**
	 * Shared by every validate and comment request.
	 */
	private int mValidateParserID = -1;
	/**
	 * The single instance. getParserHelper creates it the first time it is needed.
	 */
	private static ParserHelper parserHelper = null;

	/**
	 * Creates the instance on first use. The method is synchronized so that two threads calling it
	 * at the same moment cannot each build their own copy.
	 */
	public static synchronized ParserHelper getParserHelper() {
		if (null == parserHelper) {
			parserHelper = new ParserHelper();
		}
		return parserHelper;
	}

	/**
	 * 设置图片url地址
	 * 
	 * @param url 图片url地址
	 * @param imageView 显示图片的iamgeview
	 */
	public static void setImageUrl(String url, ImageView imageView) {
		// Hands loading, caching and display to the Universal Image Loader singleton, which must
		// be set up with ImageLoader.init before this method is called.
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	/**
	 * Private, so getParserHelper is the only way to obtain the helper. The listener field
	 * initializer has already run when this body executes.
	 */
	private ParserHelper() {
		setIsAppActive(true);
	}

	public void setIsAppActive(boolean bActive) {
		mIsAppActive = bActive;
	}

	public boolean getIsAppActive() {
		return mIsAppActive;
	}

	/**
	 * Logs the URL and starts a GET. No id field records the returned id and no parser mode or
	 * callback is set, so the reply is not routed through any parser branch by a match on these
	 * fields.
	 */
	public void commonRequest(String url) {
		log("CommonRequestUrl:" + url);

		threadManager.getUrl(url, mCallbackListener);
	}

	/**
	 * Unsigned GET for the home page. The reply is parsed by HomePageParser with the callback
	 * given here.
	 */
	public int requestHomePageInfo(final InterfaceDefine.ParserCallback callback) {
		final String url = GeneralHelper.getString(R.string.host_url)
				+ GeneralHelper.getString(R.string.url_get_home_info);
		LogHelper.debugLog(TAG, "requestHomePageInfo: url = " + url);
		// The callback is set before the request starts, so it is already in place when the reply
		// is parsed. Every method below follows the same order.
		HomePageParser.getInstance().setCallback(callback);
		mHomeID = threadManager.getUrl(url, mCallbackListener);
		return mHomeID;
	}

	public int requestSaleOrder(String id, String amount, InterfaceDefine.ParserCallback callback) {
		// The user id and access token come from other singletons at call time, so the sign always
		// reflects the current login.
		String userid = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		// The timestamp is in seconds: 1000500 ms divided by 1000 gives 1000.
		long timestamp = System.currentTimeMillis() / 1000;
		// The three values are joined with no separator and then hashed. For example, userid 12,
		// token ab and timestamp 1000 give the MD5 of 12ab1000. The same recipe repeats in each
		// signed method below.
		String sign = userid;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);

		// Signed GET. id and amount go into the query after the sign as the id and number
		// parameters.
		String url = String.format("%s%s?userid=%s&timestamp=%d&sign=%s&id=%s&number=%s",
				GeneralHelper.getString(R.string.host_url),
				GeneralHelper.getString(R.string.url_saleorder_send), userid, timestamp, sign, id, amount);
		LogHelper.debugLog(TAG, "requestSaleOrder url: " + url);
		// Tells SaleOrderParser to read the reply as a confirm-sold result. The mode must be set
		// before the request starts, because the parser is shared with the other sale order calls.
		SaleOrderParser.getInstance().setMode(Define.SaleOrderParseMode.ENUM_SALEORDER_CONFIRM_SOLD);
		SaleOrderParser.getInstance().setCallback(callback);
		mSaleOrderID = threadManager.getUrl(url, mCallbackListener);
		return mSaleOrderID;
	}

	/**
	 * Signed GET for one page of the user's recommend list. cursor selects the page.
	 */
	public int requestMyRecommendList(int cursor, InterfaceDefine.ParserCallback cb) {
		String userid = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userid;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);

		String url = String.format("%s%s?userid=%s&timestamp=%d&sign=%s&cursor=%d", GeneralHelper.getString(R.string.host_url),
				GeneralHelper.getString(R.string.url_saleorder_recommand), userid, timestamp, sign, cursor);
		LogHelper.debugLog(TAG, "requestMyRecommendList url: " + url);
		// A cursor of 0 means the first page, so the refresh flag is true. Any other cursor, such
		// as 20, gives false, so SaleOrderParser can tell a reload from a next page.
		SaleOrderParser.getInstance().setRefreshFlag((cursor == 0 ? true : false));
		SaleOrderParser.getInstance().setCallback(cb);
		SaleOrderParser.getInstance().setMode(Define.SaleOrderParseMode.ENUM_SALEORDER_MY_RECOMMEND_LIST);
		mSaleOrderID = threadManager.getUrl(url, mCallbackListener);
		return mSaleOrderID;
	}

	/**
	 * Unsigned GET for the user's sale orders. ParamsBuilder.generateUrl assembles the URL from
	 * the two resource ids and the userid and cursor parameters.
	 */
	public int requestSaleOrderList(int cursor, InterfaceDefine.ParserCallback callback) {
		String userId = UserParser.getInstance().getUserId();
		String url = ParamsBuilder.generateUrl(R.string.host_url, R.string.url_saleorder_user,
				new ParamsBuilder().setValue("userid", userId).setValue("cursor", cursor));
		LogHelper.debugLog(TAG, "requestSaleOrderList: " + url);
		SaleOrderParser.getInstance().setCallback(callback);
		SaleOrderParser.getInstance().setRefreshFlag((cursor == 0 ? true : false));
		SaleOrderParser.getInstance().setMode(Define.SaleOrderParseMode.ENUM_SALEORDER_USER);
		mSaleOrderID = threadManager.getUrl(url, mCallbackListener);
		return mSaleOrderID;
	}

	/**
	 * Signed request that carries only a sale id. It returns the thread id but takes no callback.
	 */
	public int requestRefresh(String saleid) {
		String userId = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userId;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);
		String url =
				ParamsBuilder.generateUrl(R.string.host_url, R.string.url_saleorder_refresh,
						new ParamsBuilder().setValue("userid", userId).setValue("timestamp", (int) timestamp)
								.setValue("sign", sign).setValue("saleid", saleid));
		// The callback is cleared and no mode is set, so SaleOrderParser reads this reply under
		// the mode left by the last sale order call, with no caller to notify.
		SaleOrderParser.getInstance().setCallback(null);
		mSaleOrderID = threadManager.getUrl(url, mCallbackListener);
		return mSaleOrderID;
	}

	/**
	 * Signed request that takes a sale order off, with the reply parsed in the sale-order-off
	 * mode.
	 */
	public int requestSaleOrderOff(String saleid, InterfaceDefine.ParserCallback cb) {
		String userId = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userId;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);
		String url =
				ParamsBuilder.generateUrl(R.string.host_url, R.string.url_saleorder_off,
						new ParamsBuilder().setValue("userid", userId).setValue("timestamp", (int) timestamp)
								.setValue("sign", sign).setValue("saleid", saleid));
		SaleOrderParser.getInstance().setCallback(cb);
		SaleOrderParser.getInstance().setMode(Define.SaleOrderParseMode.ENUM_SLAEORDER_OFF);
		mSaleOrderID = threadManager.getUrl(url, mCallbackListener);
		return mSaleOrderID;
	}

	/**
	 * 注册
	 * 
	 * @param username 用户名
	 * @param password 密码
	 * @param nickname 昵称
	 * @param authcode 验证码
	 */
	public int userSignup(String username, String password, String nickname, String authcode,
			InterfaceDefine.ParserCallback callback) {
		// Builds the JSON body by hand. Only nickname goes through JSONObject.quote, which adds
		// the surrounding quotes and escapes quotes, backslashes and control characters. The other
		// values are placed between quotes exactly as given.
		String name = "\"username\":\"" + username + "\",";
		String pass = "\"password\":\"" + password + "\",";
		String nick = "\"nickname\":" + JSONObject.quote(nickname) + ",";
		String code = "\"authcode\":\"" + authcode + "\",";
		// The channel id is read from UserParser when the call is made.
		String channelId = "\"channelid\":\"" + UserParser.getInstance().getChannelId() + "\",";
		// type is the fixed value 13 here. As the last member it has no trailing comma, so the
		// text forms one valid object.
		String type = "\"type\":\"13\"";
		// For example, the result looks like
		// {"username":"u","password":"p","nickname":"n","authcode":"c","channelid":"x","type":"13"}.
		String json = "{" + name + pass + nick + code + channelId + type + "}";
		Map<String, String> map = new HashMap<String, String>();
		// The whole JSON text travels as one form field named jsonstring in the POST body.
		map.put("jsonstring", json);
		String url = String.format("%s%s", GeneralHelper.getString(R.string.host_url),
				GeneralHelper.getString(R.string.url_phone_signup));
		LogHelper.debugLog(TAG, "signup url: " + url);
		UserParser.getInstance().setParseMode(Define.UserParseMode.ENUM_SIGNUP);
		UserParser.getInstance().setCallback(callback);
		mUserParserID = threadManager.postUrl(url, map, mCallbackListener);
		return mUserParserID;
	}


	/**
	 * Signed GET to the photo token endpoint. Unlike getPhotoUpToken, the reply is parsed by
	 * UserParser in ENUM_QINIU_TOKEN mode.
	 */
	public int requestQiniuToken(InterfaceDefine.ParserCallback cb) {
		String userid = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userid;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);

		String url =
				String.format("%s%s?userid=%s&timestamp=%d&sign=%s", GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_photo_token), userid, timestamp, sign);
		LogHelper.debugLog(TAG, "requestQiniuToken url: " + url);
		UserParser.getInstance().setCallback(cb);
		UserParser.getInstance().setParseMode(Define.UserParseMode.ENUM_QINIU_TOKEN);
		mUserParserID = threadManager.getUrl(url, mCallbackListener);
		return mUserParserID;
	}
    
	/**
	 * Signed GET for one page of actions. type and cursor are formatted as decimal integers.
	 */
	public int requestActionList(int type, int cursor, InterfaceDefine.ParserCallback cb) {
		String userid = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userid;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);

		String url =
				String.format("%s%s?userid=%s&timestamp=%d&sign=%s&type=%d&cursor=%d",
						GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_user_getaction), userid, timestamp, sign, type, cursor);
		LogHelper.debugLog(TAG, "requestActionList url: " + url);
		UserParser.getInstance().setCallback(cb);
		// Cursor 0 marks a fresh first page, as in the sale order lists.
		UserParser.getInstance().setRefreshFlag((cursor == 0 ? true : false));
		UserParser.getInstance().setParseMode(Define.UserParseMode.ENUM_ACTION_LIST);
		mUserParserID = threadManager.getUrl(url, mCallbackListener);
		return mUserParserID;
	}

	/**
	 * Signed GET for the user's bill list. Formatting cursor with %s gives the same decimal text
	 * as %d.
	 */
	public int requestMyPurchaseList(int cursor, InterfaceDefine.ParserCallback cb) {
		String userid = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userid;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);

		String url =
				String.format("%s%s?userid=%s&timestamp=%d&sign=%s&cursor=%s",
						GeneralHelper.getString(R.string.host_url), GeneralHelper.getString(R.string.url_user_bill),
						userid, timestamp, sign, cursor);
		LogHelper.debugLog(TAG, "requestMyPurchaseList url: " + url);
		UserParser.getInstance().setCallback(cb);
		UserParser.getInstance().setRefreshFlag((cursor == 0 ? true : false));
		UserParser.getInstance().setParseMode(Define.UserParseMode.ENUM_MY_PURCHASE_LIST);
		mUserParserID = threadManager.getUrl(url, mCallbackListener);
		return mUserParserID;
	}

	/*
	 * 向服务器请求发送验证码
	 */
	public int getAuthCode(String username, InterfaceDefine.ParserCallback callback) {
		// Unsigned GET. The username goes into the query exactly as passed.
		String url =
				String.format("%s%s?username=%s", GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_user_getauthcode), username);
		LogHelper.debugLog(TAG, "getAuthCode url: " + url);
		UserParser.getInstance().setParseMode(Define.UserParseMode.ENUM_GETAUTHCODE);
		UserParser.getInstance().setCallback(callback);
		mUserParserID = threadManager.getUrl(url, mCallbackListener);
		return mUserParserID;
	}

	/**
	 * 重置密码
	 */
	public int resetPassword(String username, String password, String authcode, InterfaceDefine.ParserCallback callback) {
		// Hand-built JSON of username, password and authcode. authcode is last and has no trailing
		// comma.
		String name = "\"username\":\"" + username + "\",";
		String pass = "\"password\":\"" + password + "\",";
		String code = "\"authcode\":\"" + authcode + "\"";
		String json = "{" + name + pass + code + "}";
		Map<String, String> map = new HashMap<String, String>();
		map.put("jsonstring", json);
		String url = String.format("%s%s", GeneralHelper.getString(R.string.host_url),
				GeneralHelper.getString(R.string.url_user_reset_password));
		LogHelper.debugLog(TAG, "resetPassword url: " + url);
		UserParser.getInstance().setParseMode(Define.UserParseMode.ENUM_RESETPASSWORD);
		UserParser.getInstance().setCallback(callback);
		mUserParserID = threadManager.postUrl(url, map, mCallbackListener);
		return mUserParserID;
	}

	/**
	 * Signs in by posting plain form fields rather than a jsonstring body. The reply is parsed by
	 * UserParser in ENUM_SIGNIN mode.
	 */
	public int signIn(String phoneNumber, String password, InterfaceDefine.ParserCallback callback) {
		String url =
				String.format("%s%s",
						GeneralHelper.getString(R.string.host_url), GeneralHelper.getString(R.string.url_user_login));
		// the password goes in the posted form, not in the url, and only the user name is logged
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", phoneNumber);
		map.put("password", password);
		// The channel id is sent along with the credentials.
		map.put("channelid", UserParser.getInstance().getChannelId());
		LogHelper.debugLog(TAG, "signIn username: " + phoneNumber);
		UserParser.getInstance().setParseMode(Define.UserParseMode.ENUM_SIGNIN);
		UserParser.getInstance().setCallback(callback);
		mUserParserID = threadManager.postUrl(url, map, mCallbackListener);
		return mUserParserID;
	}

	public int loginThirdPart(String openid, String weibo_token, String nickname, String sex, String location, String type,
			InterfaceDefine.ParserCallback callback) {
		// Hand-built JSON body. nickname and location go through JSONObject.quote, so any text is
		// escaped. openid, weibo_token, sex and type are placed between quotes unchanged.
		StringBuilder jsonString = new StringBuilder();
		jsonString.append("{");
		jsonString.append("\"username\":\"" + openid + "\",");
		jsonString.append("\"weibo_token\":\"" + weibo_token + "\",");
		jsonString.append("\"nickname\":" + JSONObject.quote(nickname) + ",");
		jsonString.append("\"sex\":\"" + sex + "\",");
		jsonString.append("\"location\":" + JSONObject.quote(location) + ",");
		// accounttype is the last member, so it has no trailing comma before the closing brace.
		jsonString.append("\"accounttype\":\"" + type + "\"");
		jsonString.append("}");
		String url = String.format("%s%s", GeneralHelper.getString(R.string.host_url),
				GeneralHelper.getString(R.string.url_user_thirdpartlogin));
		LogHelper.debugLog(TAG, "resetPassword url: " + url);
		UserParser.getInstance().setParseMode(Define.UserParseMode.ENUM_LOGINTHIRDPART);
		UserParser.getInstance().setCallback(callback);
		Map<String, String> map = new HashMap<String, String>();
		// The JSON is posted as the single jsonstring form field, as in userSignup.
		map.put("jsonstring", jsonString.toString());
		mUserParserID = threadManager.postUrl(url, map, mCallbackListener);
		return mUserParserID;
	}

	public int checkUserName(String username, InterfaceDefine.ParserCallback callback) {
		String url =
				String.format("%s%s?username=%s", GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_user_user_check), username);
		LogHelper.debugLog(TAG, "checkUserName url: " + url);
		UserParser.getInstance().setParseMode(Define.UserParseMode.ENUM_CHECK_USERNAME);
		UserParser.getInstance().setCallback(callback);
		mUserParserID = threadManager.getUrl(url, mCallbackListener);
		return mUserParserID;
	}

	/**
	 * Signed POST that changes the nickname. JSONObject builds the body, so the value is escaped.
	 */
	public int editNickName(String name, InterfaceDefine.ParserCallback cb) {
		// JSONObject.put declares the checked JSONException. That exception, and any other thrown
		// inside the block, goes to the catch below.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("nickname", name);
			String userid = UserParser.getInstance().getUserId();
			String access_token = SharePreferanceHelper.getInstance().getAccessToken();
			long timestamp = System.currentTimeMillis() / 1000;
			String sign = userid;
			sign += access_token;
			sign += timestamp;
			sign = MD5.GetMD5Code(sign);
			String url =
					String.format("%s%s?userid=%s&timestamp=%d&sign=%s", GeneralHelper.getString(R.string.host_url),
							GeneralHelper.getString(R.string.url_user_edit_user), userid, timestamp, sign);
			LogHelper.debugLog(TAG, "editNickName url: " + url);
			// All four edit methods use the same endpoint and the ENUM_EDIT_USER mode. They differ
			// only in the one key put into the JSON body.
			UserParser.getInstance().setParseMode(Define.UserParseMode.ENUM_EDIT_USER);
			UserParser.getInstance().setCallback(cb);
			Map<String, String> param = new HashMap<String, String>();
			param.put("jsonstring", jsonObject.toString());
			mUserParserID = threadManager.postUrl(url, param, mCallbackListener);
			return mUserParserID;
		} catch (Exception e) {
			LogHelper.debugLog(TAG, "editNickName->exception: " + e.toString());
		}

		// Reached only when an exception was caught. The caller gets -1 in place of a thread id.
		return -1;
	}

	/**
	 * Same flow as editNickName, but the only JSON key is location.
	 */
	public int editLocation(String city, InterfaceDefine.ParserCallback cb) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("location", city);
			String userid = UserParser.getInstance().getUserId();
			String access_token = SharePreferanceHelper.getInstance().getAccessToken();
			long timestamp = System.currentTimeMillis() / 1000;
			String sign = userid;
			sign += access_token;
			sign += timestamp;
			sign = MD5.GetMD5Code(sign);
			String url =
					String.format("%s%s?userid=%s&timestamp=%d&sign=%s", GeneralHelper.getString(R.string.host_url),
							GeneralHelper.getString(R.string.url_user_edit_user), userid, timestamp, sign);
			LogHelper.debugLog(TAG, "editLocation url: " + url);
			UserParser.getInstance().setParseMode(Define.UserParseMode.ENUM_EDIT_USER);
			UserParser.getInstance().setCallback(cb);
			Map<String, String> param = new HashMap<String, String>();
			param.put("jsonstring", jsonObject.toString());
			mUserParserID = threadManager.postUrl(url, param, mCallbackListener);
			return mUserParserID;
		} catch (Exception e) {
			LogHelper.debugLog(TAG, "editLocation->exception: " + e.toString());
		}

		return -1;
	}

	/**
	 * Same flow as editNickName, but the only JSON key is sex, passed as the string given.
	 */
	public int editSex(String sex, InterfaceDefine.ParserCallback cb) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("sex", sex);
			String userid = UserParser.getInstance().getUserId();
			String access_token = SharePreferanceHelper.getInstance().getAccessToken();
			long timestamp = System.currentTimeMillis() / 1000;
			String sign = userid;
			sign += access_token;
			sign += timestamp;
			sign = MD5.GetMD5Code(sign);
			String url =
					String.format("%s%s?userid=%s&timestamp=%d&sign=%s", GeneralHelper.getString(R.string.host_url),
							GeneralHelper.getString(R.string.url_user_edit_user), userid, timestamp, sign);
			LogHelper.debugLog(TAG, "editSex url: " + url);
			UserParser.getInstance().setParseMode(Define.UserParseMode.ENUM_EDIT_USER);
			UserParser.getInstance().setCallback(cb);
			Map<String, String> param = new HashMap<String, String>();
			param.put("jsonstring", jsonObject.toString());
			mUserParserID = threadManager.postUrl(url, param, mCallbackListener);
			return mUserParserID;
		} catch (Exception e) {
			LogHelper.debugLog(TAG, "editSex->exception: " + e.toString());
		}

		return -1;
	}

	/**
	 * Same flow as editNickName, but the JSON carries the photo URL under the key photo.
	 */
	public int editPhoto(String photoUrl, InterfaceDefine.ParserCallback cb) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("photo", photoUrl);
			String userid = UserParser.getInstance().getUserId();
			String access_token = SharePreferanceHelper.getInstance().getAccessToken();
			long timestamp = System.currentTimeMillis() / 1000;
			String sign = userid;
			sign += access_token;
			sign += timestamp;
			sign = MD5.GetMD5Code(sign);
			String url =
					String.format("%s%s?userid=%s&timestamp=%d&sign=%s", GeneralHelper.getString(R.string.host_url),
							GeneralHelper.getString(R.string.url_user_edit_user), userid, timestamp, sign);
			LogHelper.debugLog(TAG, "editPhoto url: " + url);
			UserParser.getInstance().setParseMode(Define.UserParseMode.ENUM_EDIT_USER);
			UserParser.getInstance().setCallback(cb);
			Map<String, String> param = new HashMap<String, String>();
			param.put("jsonstring", jsonObject.toString());
			mUserParserID = threadManager.postUrl(url, param, mCallbackListener);
			return mUserParserID;
		} catch (Exception e) {
			LogHelper.debugLog(TAG, "editPhoto->exception: " + e.toString());
		}

		return -1;
	}

	/**
	 * Signed GET for profile details. The user id is read once and used both as the caller and as
	 * the profile to show.
	 */
	public int userShow(InterfaceDefine.ParserCallback callback) {
		String userId = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		// puserid is set to the signed-in user's own id, so this call always fetches the caller's
		// own profile.
		String puserId = userId;
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userId;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);

		String url = String.format("%s%s?userid=%s&timestamp=%d&sign=%s&puserid=%s", GeneralHelper.getString(R.string.host_url),
				GeneralHelper.getString(R.string.url_user_show), userId, timestamp, sign, puserId);
		LogHelper.debugLog(TAG, "userShow url: " + url);
		UserParser.getInstance().setParseMode(Define.UserParseMode.ENUM_USER_SHOW);
		UserParser.getInstance().setCallback(callback);
		mUserParserID = threadManager.getUrl(url, mCallbackListener);
		return mUserParserID;
	}

	/**
	 * Signed POST of a withdrawal. The sign is in the URL and the amount and payment details are
	 * in the form body.
	 */
	public int takeMoneyToZhiFuBao(String account, String name, String amount, InterfaceDefine.ParserCallback callback) {
		String userId = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userId;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);
		// payinfo is a fixed prefix followed by account and name, separated by a comma. For
		// example, account acct and name N give the prefix followed by acct,N.
		String payinfo = "支付宝" + account + "," + name;
		String url =
				String.format("%s%s?userid=%s&timestamp=%d&sign=%s", GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_user_withdraw), userId, timestamp, sign);
		Map<String, String> param = new HashMap<String, String>();
		param.put("amount", amount);
		param.put("payinfo", payinfo);
		LogHelper.debugLog(TAG, "takeMoneyToZhiFuBao url: " + url);
		UserParser.getInstance().setParseMode(Define.UserParseMode.ENUM_TAKE_MONEY_TO_ZHIFUBAO);
		UserParser.getInstance().setCallback(callback);
		mUserParserID = threadManager.postUrl(url, param, mCallbackListener);
		return mUserParserID;
	}

	/**
	 * Same signed withdrawal endpoint as takeMoneyToZhiFuBao, with a different payinfo format and
	 * a different parse mode.
	 */
	public int takeMoneyToCard(String bankName, String cardNo, String name, String amount, InterfaceDefine.ParserCallback callback) {
		String userId = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userId;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);
		// A fixed prefix followed by bank name, card number and holder name, joined by commas. For
		// example, B, 6222 and N give the prefix followed by B,6222,N.
		String payinfo = "银行卡" + bankName + "," + cardNo + "," + name;
		String url =
				String.format("%s%s?userid=%s&timestamp=%d&sign=%s", GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_user_withdraw), userId, timestamp, sign, amount, payinfo);
		Map<String, String> param = new HashMap<String, String>();
		param.put("amount", amount);
		param.put("payinfo", payinfo);
		LogHelper.debugLog(TAG, "takeMoneyToCard url: " + url);
		UserParser.getInstance().setParseMode(Define.UserParseMode.ENMU_TAKE_MONEY_TO_CARD);
		UserParser.getInstance().setCallback(callback);
		mUserParserID = threadManager.postUrl(url, param, mCallbackListener);
		return mUserParserID;
	}

	/**
	 * Unsigned GET for a photo upload token with the given user id. The reply goes to PhotoParser,
	 * and no mode is set.
	 */
	public int getPhotoUpToken(String userid, InterfaceDefine.ParserCallback callback) {
		String url = String.format("%s%s?userid=%s", GeneralHelper.getString(R.string.host_url),
				GeneralHelper.getString(R.string.url_photo_token), userid);
		LogHelper.debugLog(TAG, "getPhotoUpToken url: " + url);
		PhotoParser.getInstance().setCallback(callback);
		mPhotoParserID = threadManager.getUrl(url, mCallbackListener);
		return mPhotoParserID;
	}

	/**
	 * The mode is set before the URL is built. Order does not matter here, as long as the mode is
	 * set before getUrl.
	 */
	public int getNewReleaseList(int page, InterfaceDefine.ParserCallback cb) {
		ProductParser.getInstance().setMode(Define.ProductParseMode.ENUM_NEWRELEASE);
		String url =
				String.format("%s%s?page=%d&order=%d"
						, GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_product_applist), page, Define.ProductOrderType.ORDER_TYPE_LATEST);
		LogHelper.debugLog(TAG, "getNewReleaseList url: " + url);
		// Page 0 sets the refresh flag. Later pages, such as page 2, append to the list.
		ProductParser.getInstance().setRefreshFlag((page == 0 ? true : false));
		ProductParser.getInstance().setCallback(cb);
		mProductParserID = threadManager.getUrl(url, mCallbackListener);
		return mProductParserID;
	}

	/**
	 * Same product list endpoint, filtered by sectorid, which is placed in the query as given.
	 */
	public int getSectorList(int page, String sectorid, InterfaceDefine.ParserCallback cb) {
		ProductParser.getInstance().setMode(Define.ProductParseMode.ENUM_SECTOR);
		String url =
				String.format("%s%s?page=%d&sectorid=%s", GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_product_applist), page, sectorid);
		LogHelper.debugLog(TAG, "getSectorList url: " + url);
		ProductParser.getInstance().setRefreshFlag((page == 0 ? true : false));
		ProductParser.getInstance().setCallback(cb);
		mProductParserID = threadManager.getUrl(url, mCallbackListener);
		return mProductParserID;
	} 

	/**
	 * Signed request to the same product list endpoint. On the client it is told apart by the
	 * ENUM_LIKE mode.
	 */
	public int getLikeList(int page, InterfaceDefine.ParserCallback cb) {
		ProductParser.getInstance().setMode(Define.ProductParseMode.ENUM_LIKE);
		String userid = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userid;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);
		String url =
				String.format("%s%s?userid=%s&timestamp=%d&sign=%s&page=%d", GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_product_applist), userid, timestamp, sign, page);
		LogHelper.debugLog(TAG, "getLikeList url: " + url);
		ProductParser.getInstance().setRefreshFlag((page == 0 ? true : false));
		ProductParser.getInstance().setCallback(cb);
		mProductParserID = threadManager.getUrl(url, mCallbackListener);
		return mProductParserID;
	}

	public int getSortedList() {
		return -1;
	}

	
	/**
	 * Unsigned product list query. Which filters appear depends on which of categoryid and brandid
	 * are non-empty.
	 */
	public int getCategoryList(int page, String categoryid, String brandid, int order, InterfaceDefine.ParserCallback cb) {  
		String url ;
		// TextUtils.isEmpty treats null and "" alike. Both empty gives only page and order, for
		// example page=0&order=1. Only category adds catagory, only brand adds brandid, and both
		// add catagory and then brandid.
		if (TextUtils.isEmpty(categoryid)&&TextUtils.isEmpty(brandid)) {
			url =  
					String.format("%s%s?page=%d&order=%d"
							, GeneralHelper.getString(R.string.host_url),
							GeneralHelper.getString(R.string.url_product_applist), page, order);
		}
		else{  
			if (!TextUtils.isEmpty(categoryid)&&TextUtils.isEmpty(brandid)) {
				url =
						String.format("%s%s?page=%d&catagory=%s&order=%d"
								, GeneralHelper.getString(R.string.host_url),
								GeneralHelper.getString(R.string.url_product_applist), page, categoryid,order);
			}
			else if (TextUtils.isEmpty(categoryid)&&!TextUtils.isEmpty(brandid)) {
				url =
						String.format("%s%s?page=%d&brandid=%s&order=%d"
								, GeneralHelper.getString(R.string.host_url),
								GeneralHelper.getString(R.string.url_product_applist), page, brandid,order);
			}
			else{
				url =
						String.format("%s%s?page=%d&catagory=%s&brandid=%s&order=%d"
								, GeneralHelper.getString(R.string.host_url),
								GeneralHelper.getString(R.string.url_product_applist), page, categoryid,brandid,order);
			}

		}
		
		
		// All four URL shapes share one mode and one refresh rule, so these steps follow the
		// branch choice.
		ProductParser.getInstance().setMode(Define.ProductParseMode.ENUM_PRODUCT_CATEGORY);
		ProductParser.getInstance().setRefreshFlag((page == 0 ? true : false));

		ProductParser.getInstance().setCallback(cb);
		mProductParserID = threadManager.getUrl(url, mCallbackListener);
		return mProductParserID;
	}

	/**
	 * Search on the product list endpoint.
	 */
	public int getSearchList(int page, String keyword, int order, InterfaceDefine.ParserCallback cb) {
		ProductParser.getInstance().setMode(Define.ProductParseMode.ENUM_SEARCH);
		String url =
				String.format("%s%s?page=%d&keyword=%s&order=%d"
						, GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_product_applist), page, URLEncoder.encode(keyword), order);
		LogHelper.debugLog(TAG, "getSearchList url: " + url);
		ProductParser.getInstance().setRefreshFlag((page == 0 ? true : false));
		ProductParser.getInstance().setCallback(cb);
		mProductParserID = threadManager.getUrl(url, mCallbackListener);
		return mProductParserID;
	}

	/**
	 * Fetches one product. The request is signed only when a user id is present.
	 */
	public int getProductDetail(String productid, InterfaceDefine.ParserCallback cb) {
		String url = null;
		String userid = UserParser.getInstance().getUserId();
		
		// With no signed-in user, the request is unsigned. userid still appears in the query,
		// either empty or as the text null.
		if (TextUtils.isEmpty(userid)) {
			url = String.format("%s%s?userid=%s&productid=%s", GeneralHelper.getString(R.string.host_url),
					GeneralHelper.getString(R.string.url_product_appshow), userid, productid);
		}
		else{
			String access_token = SharePreferanceHelper.getInstance().getAccessToken();
			long timestamp = System.currentTimeMillis() / 1000;
			String sign = userid;
			sign += access_token;
			sign += timestamp;
			sign = MD5.GetMD5Code(sign);

			url = String.format("%s%s?userid=%s&timestamp=%d&sign=%s&productid=%s", GeneralHelper.getString(R.string.host_url),
					GeneralHelper.getString(R.string.url_product_appshow), userid, timestamp, sign, productid);
		}
		
		
		
		LogHelper.debugLog(TAG, "getProductDetail url: " + url);
		ProductParser.getInstance().setMode(Define.ProductParseMode.ENUM_PRODUCT_DETAIL);
		ProductParser.getInstance().setCallback(cb);
		mProductParserID = threadManager.getUrl(url, mCallbackListener);
		return mProductParserID;
	}

	/**
	 * Records a product visit, with the same choice between signed and unsigned as
	 * getProductDetail.
	 */
	public int visitProduct(String productid, InterfaceDefine.ParserCallback cb) {
		String url = null;
		String userid = UserParser.getInstance().getUserId();
		
		if (TextUtils.isEmpty(userid)) {
			url = String.format("%s%s?userid=%s&productid=%s", GeneralHelper.getString(R.string.host_url),
					GeneralHelper.getString(R.string.url_product_visit), userid, productid);
		}
		else{
			String access_token = SharePreferanceHelper.getInstance().getAccessToken();
			long timestamp = System.currentTimeMillis() / 1000;
			String sign = userid;
			sign += access_token;
			sign += timestamp;
			sign = MD5.GetMD5Code(sign);

			url = String.format("%s%s?userid=%s&timestamp=%d&sign=%s&productid=%s",
					GeneralHelper.getString(R.string.host_url), GeneralHelper.getString(R.string.url_product_visit), userid,
					timestamp, sign, productid);
		}
		
		
		
		
		LogHelper.debugLog(TAG, "visitProduct url: " + url);
		ProductParser.getInstance().setMode(Define.ProductParseMode.ENUM_PRODUCT_VISIT);
		ProductParser.getInstance().setCallback(cb);
		// The reply is not parsed (ProductParser has no case for this mode), so its id is not kept:
		// otherwise it could be parsed as the product of the detail request that follows at once.
		return threadManager.getUrl(url, mCallbackListener);
	}

	/**
	 * Wishlist request for a product. It is signed only when a user id is present.
	 */
	public int collectProduct(String productid, InterfaceDefine.ParserCallback cb) {
		String url = null;
		
		String userid = UserParser.getInstance().getUserId();
		
		// With no user id, the URL is built with String.format. The signed branch uses
		// ParamsBuilder and passes the timestamp as an int.
		if (TextUtils.isEmpty(userid)) {
			url = String.format("%s%s?userid=%s&productid=%s", GeneralHelper.getString(R.string.host_url),
					GeneralHelper.getString(R.string.url_product_wish), userid, productid);
		}
		else{
			String access_token = SharePreferanceHelper.getInstance().getAccessToken();
			long timestamp = System.currentTimeMillis() / 1000;
			String sign = userid;
			sign += access_token;
			sign += timestamp;
			sign = MD5.GetMD5Code(sign);
			url =
					ParamsBuilder.generateUrl(R.string.host_url, R.string.url_product_wish,
							new ParamsBuilder().setValue("userid", userid).setValue("timestamp", (int) timestamp)
									.setValue("sign", sign).setValue("productid", productid));
		}
		
		LogHelper.debugLog(TAG, "collectProduct url: " + url);
		ProductParser.getInstance().setMode(Define.ProductParseMode.ENUM_PRODUCT_WISH);
		ProductParser.getInstance().setCallback(cb);
		mProductParserID = threadManager.getUrl(url, mCallbackListener);
		return mProductParserID;
	}

	/**
	 * POSTs edited sale details. The URL ends in ? with no parameters, and every value, including
	 * the record id, goes in the form body.
	 */
	public int editSaleInfo(Define.SaleOrderAddInfo info, InterfaceDefine.ParserCallback cb) {
		String url =
				String.format("%s%s?", GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_saleorder_edit));
		LogHelper.debugLog(TAG, "editSaleInfo url: " + url);
		SaleOrderParser.getInstance().setMode(Define.SaleOrderParseMode.ENUM_SALEORDER_EDIT);
		SaleOrderParser.getInstance().setCallback(cb);
		Map<String, String> data = new HashMap<String, String>();
		// The id field is filled from info.userid, as the code stands.
		data.put("id", info.userid);
		data.put("name", info.name);
		data.put("detail", info.detail);
		StringBuilder jsonString = new StringBuilder();
		// The picture URLs become a JSON array string with a comma after every element except the
		// last. For example, a and b give ["a","b"], and an empty list gives [].
		jsonString.append("[");
		int count = info.picurl.size();
		for (int i = 0; i < count; i++) {
			String path = info.picurl.get(i);
			if (i != (count - 1)) {
				jsonString.append("\"" + path + "\",");
			}
			else {
				jsonString.append("\"" + path + "\"");
			}
		}
		jsonString.append("]");
		// The array travels as text inside the single form field picurl, not as a parsed
		// structure.
		data.put("picurl", jsonString.toString());

		data.put("buyprice", info.buyprice);
		data.put("saleprice", info.saleprice);
		data.put("channelcode", "");
		data.put("size", info.size);
		data.put("yijia", info.yijia);
		data.put("chengse", info.chengse);
		mSaleOrderID = threadManager.postUrl(url, data, mCallbackListener);

		return mSaleOrderID;
	}

	/**
	 * POSTs a new sale listing. The body has more fields than editSaleInfo, and userid comes from
	 * UserParser rather than from info.
	 */
	public int uploadSaleInfo(Define.SaleOrderAddInfo info, InterfaceDefine.ParserCallback cb) {
		String url =
				String.format("%s%s?", GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_saleorder_add));
		LogHelper.debugLog(TAG, "uploadSaleInfo url: " + url);
		SaleOrderParser.getInstance().setMode(Define.SaleOrderParseMode.ENUM_SALEORDER_UPLOAD);
		SaleOrderParser.getInstance().setCallback(cb);
		Map<String, String> data = new HashMap<String, String>();
		data.put("userid", UserParser.getInstance().getUserId());
		data.put("name", info.name);
		data.put("tagid", info.tagid);
		data.put("catagory", info.catagory);
		data.put("detail", info.detail);
		StringBuilder jsonString = new StringBuilder();
		// Same hand-built picture array as in editSaleInfo. One URL gives ["a"].
		jsonString.append("[");
		int count = info.picurl.size();
		for (int i = 0; i < count; i++) {
			String path = info.picurl.get(i);
			if (i != (count - 1)) {
				jsonString.append("\"" + path + "\",");
			}
			else {
				jsonString.append("\"" + path + "\"");
			}
		}
		jsonString.append("]");
		data.put("picurl", jsonString.toString());
		data.put("buyprice", info.buyprice);
		data.put("saleprice", info.saleprice);
		data.put("channelcode", "");
		data.put("contact", info.contact);
		data.put("size", info.size);
		data.put("yijia", info.yijia);
		data.put("xiaopiao", info.xiaopiao);
		data.put("bag", info.bag);
		data.put("card", info.card);
		data.put("chengse", info.chengse);
		mSaleOrderID = threadManager.postUrl(url, data, mCallbackListener);
		return mSaleOrderID;
	}

	/**
	 * A product list query with every filter present. Each value is formatted as given, so a null
	 * renders as the text null.
	 */
	public int getProductList(String userid, int page, String sectorid, String keyword, String categoryid, String brandid,
			int order, InterfaceDefine.ParserCallback cb) {
		String url =
				String.format("%s%s?userid=%s&page=%d&sectorid=%s&keyword=%s&catagory=%s&brandid=%s&order=%d"
						, GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_product_applist), userid, page, sectorid, keyword, categoryid,
						brandid, order);
		LogHelper.debugLog(TAG, "getProductList url: " + url);
		// No mode is set, so ProductParser parses this reply under whichever mode the previous
		// product request left.
		ProductParser.getInstance().setCallback(cb);
		mProductParserID = threadManager.getUrl(url, mCallbackListener);
		return mProductParserID;
	}

	/*
	 * 
	 * 以下为验证接口
	 */
	/*
	 * 验证列表
	 */
	public int requestValidateList(int cursor, InterfaceDefine.ParserCallback cb) {
		// Unsigned GET. The cursor is sent under the parameter name validateid.
		String userid = UserParser.getInstance().getUserId();
		String url =
				String.format("%s%s?userid=%s&validateid=%d", GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_validate_list), userid, cursor);
		LogHelper.debugLog(TAG, "requestValidateList url: " + url);
		ValidateParser.getInstance().setCallback(cb);
		ValidateParser.getInstance().setMode(Define.Type_Validate.ENUM_VALIDATE_LIST);
		mValidateParserID = threadManager.getUrl(url, mCallbackListener);
		return mValidateParserID;
	}

	/*
	 * 验证申请进度
	 */
	public int requestValidateCheck(InterfaceDefine.ParserCallback cb) {
		// Signed GET with no parameters beyond userid, timestamp and sign. The reply is parsed in
		// the validate-check mode.
		String userid = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userid;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);
		String url =
				String.format("%s%s?userid=%s&timestamp=%d&sign=%s", GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_validate_check), userid, timestamp, sign);
		ValidateParser.getInstance().setCallback(cb);
		ValidateParser.getInstance().setMode(Define.Type_Validate.ENUM_VALIDATE_CHECK);
		mValidateParserID = threadManager.getUrl(url, mCallbackListener);
		return mValidateParserID;
	}

	/*
	 * 查看某一个验证信息
	 */
	public int requestOneAuthenInfo(String validateid, InterfaceDefine.ParserCallback cb) {
		// Signed GET for a single validate record, selected by validateid.
		String userid = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userid;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);
		String url =
				String.format("%s%s?userid=%s&timestamp=%d&sign=%s&validateid=%s", GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_validate_show), userid, timestamp, sign, validateid);
		LogHelper.debugLog(TAG, "requestOneAuthenInfo url: " + url);
		ValidateParser.getInstance().setCallback(cb);
		ValidateParser.getInstance().setMode(Define.Type_Validate.ENUM_VALIDATE_SHOW);
		mValidateParserID = threadManager.getUrl(url, mCallbackListener);
		return mValidateParserID;
	}

	/**
	 * 发起编辑
	 * 
	 * @param validateid 验证ID
	 */
	public int requestEditAuthen(String validateid, ArrayList<String> pathList, String text, InterfaceDefine.ParserCallback cb) {
		// Signed POST. The URL carries the sign and the body carries JSON with id, photourls and
		// text.
		String userid = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userid;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);
		String url =
				String.format("%s%s?userid=%s&timestamp=%d&sign=%s", GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_validate_edit), userid, timestamp, sign);
		// For example, id 7, paths p1 and p2, and text hi give
		// {"id":"7","photourls":["p1","p2"],"text":"hi"}. An empty list gives "photourls":[].
		StringBuilder jsonString = new StringBuilder();
		jsonString.append("{");
		jsonString.append("\"id\":\"" + validateid + "\",");
		jsonString.append("\"photourls\":[");
		int count = pathList.size();
		for (int i = 0; i < count; i++) {
			String path = pathList.get(i);
			if (i != (count - 1)) {
				jsonString.append("\"" + path + "\",");
			}
			else {
				jsonString.append("\"" + path + "\"");
			}
		}
		jsonString.append("],");
		// JSONObject.quote escapes the free text and supplies its quotes. The id and the paths are
		// inserted unchanged.
		jsonString.append("\"text\":" + JSONObject.quote(text));
		jsonString.append("}");
		Map<String, String> data = new HashMap<String, String>();
		data.put("jsonstring", jsonString.toString());
		LogHelper.debugLog(TAG, "requestEditAuthen url: " + url);
		ValidateParser.getInstance().setCallback(cb);
		ValidateParser.getInstance().setMode(Define.Type_Validate.ENUM_VALIDATE_EDIT_AUTHEN);
		mValidateParserID = threadManager.postUrl(url, data, mCallbackListener);
		return mValidateParserID;
	}

	/**
	 * 发起验证
	 * 
	 * @param message 文字
	 */
	public int requestStartAuthen(ArrayList<String> pathList, String message, InterfaceDefine.ParserCallback cb) {
		// Same signed POST shape as requestEditAuthen, but the JSON has no id member, only
		// photourls and text.
		String userid = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userid;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);
		String url =
				String.format("%s%s?userid=%s&timestamp=%d&sign=%s", GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_validate_start), userid, timestamp, sign);
		StringBuilder jsonString = new StringBuilder();
		jsonString.append("{");
		jsonString.append("\"photourls\":[");
		int count = pathList.size();
		for (int i = 0; i < count; i++) {
			String path = pathList.get(i);
			if (i != (count - 1)) {
				jsonString.append("\"" + path + "\",");
			}
			else {
				jsonString.append("\"" + path + "\"");
			}
		}
		jsonString.append("],");
		jsonString.append("\"text\":" + JSONObject.quote(message));
		jsonString.append("}");
		Map<String, String> data = new HashMap<String, String>();
		data.put("jsonstring", jsonString.toString());
		LogHelper.debugLog(TAG, "requestStartAuthen url: " + url);
		ValidateParser.getInstance().setCallback(cb);
		ValidateParser.getInstance().setMode(Define.Type_Validate.ENUM_VALIDATE_START_AUTHEN);
		mValidateParserID = threadManager.postUrl(url, data, mCallbackListener);
		return mValidateParserID;
	}

	/**
	 * 获得我相关的验证信息
	 * 
	 * @param puserid 用户ID
	 * @param validateid 某个验证ID
	 */
	public int requestMyAuthentication(String puserid, int validateid, InterfaceDefine.ParserCallback cb) {
		// Signed GET. The int validateid is formatted with %s, which gives its decimal text, for
		// example 15.
		String userid = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userid;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);
		String url =
				String.format("%s%s?userid=%s&timestamp=%d&sign=%s&puserid=%s&validateid=%s",
						GeneralHelper.getString(R.string.host_url), GeneralHelper.getString(R.string.url_validate_user),
						userid, timestamp, sign, puserid, validateid);
		LogHelper.debugLog(TAG, "requestMyAuthentication url: " + url);
		ValidateParser.getInstance().setCallback(cb);
		ValidateParser.getInstance().setMode(Define.Type_Validate.ENUM_VALIDATE_MY_AUTHENTICATION);
		mValidateParserID = threadManager.getUrl(url, mCallbackListener);
		return mValidateParserID;
	}

	/**
	 * 获得评论
	 */
	public int requestCommentList(String validateid, InterfaceDefine.ParserCallback cb) {
		// Signed GET for the comments of one validate record.
		String userid = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userid;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);
		String url =
				String.format("%s%s?userid=%s&timestamp=%d&sign=%s&validateid=%s",
						GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_validate_getcomment), userid, timestamp, sign, validateid);
		LogHelper.debugLog(TAG, "requestCommentList url: " + url);
		ValidateParser.getInstance().setCallback(cb);
		ValidateParser.getInstance().setMode(Define.Type_Validate.ENUM_COMMENT_LIST);
		mValidateParserID = threadManager.getUrl(url, mCallbackListener);
		return mValidateParserID;
	}

	/**
	 * 提问
	 * 
	 * @param validateid 验证ID
	 * @param text 内容
	 */
	public int requestSetComment(String puserid, String validateid, String type, String text, InterfaceDefine.ParserCallback cb) {
		// Signed POST of a comment. puserid goes in the URL, while validateid, text and type go in
		// the jsonstring body.
		String userid = UserParser.getInstance().getUserId();
		String access_token = SharePreferanceHelper.getInstance().getAccessToken();
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = userid;
		sign += access_token;
		sign += timestamp;
		sign = MD5.GetMD5Code(sign);
		String validateIdString = "\"validateid\":\"" + validateid + "\",";
		// Only text is escaped by JSONObject.quote. type is the last member, so it has no trailing
		// comma.
		String textString = "\"text\":" + JSONObject.quote(text) + ",";
		String typeString = "\"type\":\"" + type + "\"";
		String json = "{" + validateIdString + textString + typeString + "}";
		Map<String, String> map = new HashMap<String, String>();
		map.put("jsonstring", json);
		String url =
				String
						.format("%s%s?userid=%s&timestamp=%d&sign=%s&puserid=%s", GeneralHelper.getString(R.string.host_url),
								GeneralHelper.getString(R.string.url_validate_setcomment), userid, timestamp, sign, puserid);
		LogHelper.debugLog(TAG, "requestSetComment url: " + url);
		ValidateParser.getInstance().setCallback(cb);
		ValidateParser.getInstance().setMode(Define.Type_Validate.ENUM_COMMENT_SNED);
		mValidateParserID = threadManager.postUrl(url, map, mCallbackListener);
		return mValidateParserID;
	}

	/**
	 * Unsigned brand search. The keyword is URL-encoded as in getSearchList, and BrandParser
	 * handles the reply with no mode set.
	 */
	public int requestBrandList(String keyword, InterfaceDefine.ParserCallback cb) {
		String userid = UserParser.getInstance().getUserId();
		String url =
				String.format("%s%s?userid=%s&keyword=%s", GeneralHelper.getString(R.string.host_url),
						GeneralHelper.getString(R.string.url_brand_search), userid, URLEncoder.encode(keyword));
		LogHelper.debugLog(TAG, "requestBrandList url: " + url);
		BrandParser.getInstance().setCallback(cb);
		mBrandID = threadManager.getUrl(url, mCallbackListener);
		return mBrandID;
	}

	/**
	 * This instance field initializer runs before the constructor body, so the listener already
	 * exists when any request method passes it to threadManager.
	 */
	private HttpDownLoad.HttpCallbackListener mCallbackListener = new HttpDownLoad.HttpCallbackListener() {
		// Routes a finished download by comparing its thread id with each pending id field in a
		// fixed order. The first match is parsed and its field is reset. A reply whose id matches
		// no field is dropped.
		@Override
		public void callback(String data, int errorCode, int threadId) {
			if (threadId == mHomeID) {
				parseData(HomePageParser.getInstance(), data, errorCode);
				// Resetting to -1 means the field only ever holds a pending id. For example, if
				// two sale order requests return ids 7 and 8, the reply for 7 matches nothing and
				// is dropped, while the reply for 8 is parsed.
				mHomeID = -1;
			}
			else if (threadId == mUserParserID) {
				parseData(UserParser.getInstance(), data, errorCode);
				mUserParserID = -1;
			}
			else if (threadId == mPhotoParserID) {
				parseData(PhotoParser.getInstance(), data, errorCode);
				mPhotoParserID = -1;
			}
			else if (threadId == mProductParserID) {
				parseData(ProductParser.getInstance(), data, errorCode);
				mProductParserID = -1;
			}
			else if (threadId == mSaleOrderID) {
				parseData(SaleOrderParser.getInstance(), data, errorCode);
				mSaleOrderID = -1;
			}
			else if (threadId == mValidateParserID) {
				parseData(ValidateParser.getInstance(), data, errorCode);
				mValidateParserID = -1;
			}
			else if (threadId == mBrandID) {
				parseData(BrandParser.getInstance(), data, errorCode);
				mBrandID = -1;
			}
		}
	};

}
