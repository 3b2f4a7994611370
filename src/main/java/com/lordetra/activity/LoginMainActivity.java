/*
 * Offers Weibo login, phone login, registration and close actions on one screen. The Weibo path
 * gets the SinaWeibo platform from ShareSDK, attaches a listener and requests user info. Each
 * listener outcome posts a message to the handler, which on success sends the platform's user id,
 * token, name, gender and the returned location to loginThirdPart. Once that call's callback runs,
 * the page is closed.
 */
package com.lordetra.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;

import java.util.HashMap;
import java.util.Map;

public class LoginMainActivity extends BaseActivity implements View.OnClickListener
{

	private View mRootView;

	private ImageView mCloseView;
	private TextView mSuggestRegistTextView;
	private ImageView mWeiboLoginView;
	private ImageView mPhoneLoginView;

	/**
	 * Holds the user-info map from the last successful Weibo callback; the handler reads
	 * "location" from it.
	 */
	private Map<String, Object> mLoginInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(this).inflate(
				R.layout.activity_login_main, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);
		// ShareSDK is initialised before any click can request a platform.
		ShareSDK.initSDK(this);
		init();
	}

	@Override
	public void onBackPressed()
	{
		StaticFunction.getPageHelper().finishPage(
				Define.KEY_PAGEID.PAGE_LOGIN_MAIN);
	}

	private void init()
	{

		mCloseView = (ImageView) mRootView
				.findViewById(R.id.activity_login_main_img_close);
		mSuggestRegistTextView = (TextView) mRootView
				.findViewById(R.id.activity_login_main_text_regist);
		mWeiboLoginView = (ImageView) mRootView
				.findViewById(R.id.activity_login_main_img_weibologin);
		mPhoneLoginView = (ImageView) mRootView
				.findViewById(R.id.activity_login_main_img_phonelogin);

		mCloseView.setOnClickListener(this);
		mSuggestRegistTextView.setOnClickListener(this);

		mWeiboLoginView.setOnClickListener(this);
		mPhoneLoginView.setOnClickListener(this);

		// Underlines the registration text by setting the paint flag directly.
		mSuggestRegistTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * Kept as a field because the handler later reads the authorised user's id, token, name and
	 * gender from its database.
	 */
	Platform plat_sina;

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();

		switch (viewId)
		{
		case R.id.activity_login_main_img_weibologin:
		{

			plat_sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			plat_sina.setPlatformActionListener(new PlatformActionListener()
			{

				@Override
				public void onError(Platform plat, int action, Throwable throwable)
				{
					System.out.println("action" + action);
					// A new Message has what = 0, so error and cancel reports reach case 0 as
					// well; arg1 = 2 marks an error.
					Message msg = new Message();
					msg.arg1 = 2;
					msg.arg2 = action;
					msg.obj = plat;
					handler.sendMessage(msg);
				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> userInfo)
				{
					System.out.println(userInfo);
					LogHelper.debugLog("tag", userInfo.toString());
					if (null == mLoginInfo)
					{
						mLoginInfo = new HashMap<String, Object>();
					}
					// The returned map itself becomes mLoginInfo.
					mLoginInfo = userInfo;
					// Success posts what = 0 with arg1 left at 0, which passes the handler's error
					// and cancel check.
					handler.sendEmptyMessage(0);
				}

				@Override
				public void onCancel(Platform plat, int action)
				{
					Message msg = new Message();
					// arg1 = 3 marks a cancelled request.
					msg.arg1 = 3;
					msg.arg2 = action;
					msg.obj = plat;
					handler.sendMessage(msg);
				}
			});
			// Starts the user-info request; its outcome arrives through the listener set above.
			plat_sina.showUser(null);
		}
			break;
		case R.id.activity_login_main_img_phonelogin:
			StaticFunction.getPageHelper().jumpPage(
					Define.KEY_PAGEID.PAGE_PHONE_LOGIN, null);
			break;
		case R.id.activity_login_main_text_regist:
		{
			StaticFunction.getPageHelper().jumpPage(
					Define.KEY_PAGEID.PAGE_REGIST, null);
		}
			break;
		case R.id.activity_login_main_img_close:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	/** 获取拉取用户信息的监听 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Every message lands here because none sets what, so arg1 is the only thing that
			// tells success apart from error or cancel.
			case 0:
			{
				// arg1 为 2（出错）或 3（取消）时不登录
				if (msg.arg1 == 2 || msg.arg1 == 3)
				{
					break;
				}

				String id = mLoginInfo.get("id") + "_weibo";
				String location = mLoginInfo.get("location").toString();
				// The platform user id gets a "_weibo" suffix before being sent as openid.
				String openid = plat_sina.getDb().getUserId() + "_weibo";
				String token = plat_sina.getDb().getToken();
				String nickname = plat_sina.getDb().getUserName();
				String sex = plat_sina.getDb().getUserGender();
				String lx = "13";

				ParserHelper.getParserHelper().loginThirdPart(openid, token,
						nickname, sex, location, lx, new InterfaceDefine.ParserCallback()
						{

							@Override
							public void callback(int eventId)
							{
								// The screen closes once the login call reports back, whatever
								// eventId is.
								onBackPressed();
							}
						});
			}
				break;
			default:
				break;
			}
		}
	};
}
