package com.lordetra.activity;

import android.os.Bundle;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.ui.EaseChatFragment;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.TrackMessageEntity;
import com.lordetra.business.entity.UserParser;

import java.util.Map;

import org.json.JSONObject;

/**
 * Chat page built on EaseChatFragment; when opened with a product, it preloads a product card
 * message.
 */
public class CustomerCenterActivity extends BaseFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_center);
		
		// Null when the page was opened without data; then only the plain chat is shown.
		Map<String,Object> data = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_CUSTOMER_CENTER);

		EaseChatFragment chatFragment = new EaseChatFragment();
		Bundle args = new Bundle();
		// single chat with the customer service account
		args.putInt("chatType", 1);
		args.putString("userId", "test2");
		
		// The provider is set on the global EaseUI instance, so it applies to every chat while this
		// page is open.
		EaseUI.getInstance().setUserProfileProvider(provider);
		
		chatFragment.setArguments(args);
		chatFragment.setClickLeftLayoutInterface(mClickLeftLayoutInterface);
		// Replaces the fragment that a recreated page gets back, so one chat shows.
		getSupportFragmentManager().beginTransaction().replace(R.id.activity_customer_center_content, chatFragment).commit();
		
		// The product card is sent once, not again when the page is recreated.
		if(data != null && savedInstanceState == null)
		{
			// Assumes the product has at least one picture; an empty list throws here.
			Define.product info = (Define.product)data.get("product");
			EMMessage message = EMMessage.createTxtSendMessage(info.name, "test2");
			// The picture URL gets a 100x100 thumbnail suffix; the card links to the product by
			// its id.
			TrackMessageEntity entity = new TrackMessageEntity(1, "test_track" + 1, "¥ " + info.price, info.name
					, info.pictures.get(0) + "?imageView2/0/w/100/h/100", "http://m.shop.example/itemapp?tid=" + info.id);
			JSONObject jsonMsgType = entity.getJSONObject();
			// The card is attached only if the entity yields JSON; otherwise no message is preset.
			if(jsonMsgType != null)
			{
				message.setAttribute("msgtype", jsonMsgType);
				message.setAttribute("hasPicture", true);
				chatFragment.setMessage(message);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The global EaseUI keeps no provider that holds this closed page.
		EaseUI.getInstance().setUserProfileProvider(null);
	}

	@Override
	public void onBackPressed()
	{
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_CUSTOMER_CENTER);
	}
	
	/**
	 * Returns the same profile for every username: the signed-in account's avatar and nickname.
	 */
	private EaseUI.EaseUserProfileProvider provider = new EaseUI.EaseUserProfileProvider() 
	{
		@Override
		public EaseUser getUser(String username) 
		{
			Define.AccountInfo user = UserParser.getInstance().getAccountInfo();
			EaseUser easeUser = new EaseUser("奢家买家客服");
			easeUser.setAvatar(user.photo);
			easeUser.setNick(user.nickname);
			return easeUser;
		}
	};
	
	private EaseChatFragment.ClickLeftLayoutInterface mClickLeftLayoutInterface = new EaseChatFragment.ClickLeftLayoutInterface() 
	{
		@Override
		public void click()
		{
			onBackPressed();
		}
	};
}
