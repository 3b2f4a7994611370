/*
 * Referral page: it inflates and rescales its layout, initializes ShareSDK, and sets a back-style
 * title bar. Tapping the recommend text opens a one-key share panel. Before sending, the inner
 * callback fills title, text, image and link for the chosen platform. Links carry a channel code
 * built from the current user's id. Back and the title arrow close the page through the page
 * helper.
 */
package com.lordetra.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.UserParser;

public class EarnMoneyActivity extends BaseActivity implements View.OnClickListener
{
	private View mRootView;
	private TitleView mTitleView;
	private TextView mRecommendTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	mRootView = LayoutInflater.from(this).inflate(R.layout.activity_earn_money, null);
    	ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
        setContentView(mRootView);
        // Initialized at creation, before any tap can open the share panel.
        ShareSDK.initSDK(this);
        init();
	}

	@Override
	public void onBackPressed()
	{
		// Closed by page id through the helper, which also skips the base double-press prompt.
		StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_EARN_MONEY);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch(id)
		{
			case R.id.activity_earn_money_text_recommend:
            {
            	// A new panel and a new customize callback are built on every tap.
            	OnekeyShare oks = new OnekeyShare();
            	// 关闭sso授权
            	oks.disableSSOWhenAuthorize(); 

            	oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
            	// The panel is opened with the application context, not this page.
            	oks.show(GeneralHelper.getApplicationContext());
            }
            break;
				
			default:
				break;
		}
	}
	
	/**
	 * Only the left arrow is handled, as back; the other slots are empty.
	 */
	private InterfaceDefine.TitleViewInterface mTitleViewInterface = new InterfaceDefine.TitleViewInterface()
	{
		@Override
		public void clickRightText()
		{
			
		}
		
		@Override
		public void clickRightImage()
		{
			
		}
		
		@Override
		public void clickLeftText()
		{
			
		}
		
		@Override
		public void clickLeftImage()
		{
			onBackPressed();
		}
	};
	
	private void init()
	{
		mTitleView = (TitleView)mRootView.findViewById(R.id.activity_earn_money_view_title);
		mRecommendTextView = (TextView)mRootView.findViewById(R.id.activity_earn_money_text_recommend);
		mRecommendTextView.setOnClickListener(this);
		
		// title with the back arrow
		mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
		mTitleView.setTitle(getString(R.string.mine_text_recommend_earn));
		mTitleView.setCallback(mTitleViewInterface);
	}
	
	/**
	 * Called by the panel with the picked platform. It edits paramsToShare in place, and a
	 * platform matching no branch keeps the params unchanged.
	 */
	class ShareContentCustomizeDemo implements ShareContentCustomizeCallback
	{
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare)
		{
			String name = platform.getName();
			// Built per share from the current user id. For example, id 42 gives a link ending in
			// channelcode=app_42.
			String shareUrl = "http://m.shop.example/publishguide.html?channelcode=app_" + UserParser.getInstance().getUserId();
			if(SinaWeibo.NAME.equals(name))
			{
				// Weibo also gets a description, and its text ends with the share link itself.
				paramsToShare.setTitle("奢家-全网最活跃的奢侈品寄卖及鉴定社区");
				paramsToShare.set("description", "奢家-全网最活跃的奢侈品寄卖及鉴定社区");
				paramsToShare.setImageUrl("http://cdn.shop.example/logo_gold.png");
				paramsToShare.setUrl(shareUrl);
				paramsToShare.setText("把闲置奢侈品托付给我们，您要做的就是坐等现金入账！快点开试试吧！>>" + shareUrl);
			}
			else if(WechatFavorite.NAME.equals(name ))
			{
				paramsToShare.setTitle("奢家-全网最活跃的奢侈品寄卖及鉴定社区");
				paramsToShare.setText("把闲置奢侈品托付给我们，您要做的就是坐等现金入账！快点开试试吧！");
				paramsToShare.setImageUrl("http://cdn.shop.example/logo_gold.png");
				paramsToShare.setUrl(shareUrl);
			}
			else if(Wechat.NAME.equals(name ))
			{
				// Chat and moments both share as a web page, so the link is what opens.
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				paramsToShare.setTitle("奢家-全网最活跃的奢侈品寄卖及鉴定社区");
				paramsToShare.setText("把闲置奢侈品托付给我们，您要做的就是坐等现金入账！快点开试试吧！");
				paramsToShare.setImageUrl("http://cdn.shop.example/logo_gold.png");
				paramsToShare.setUrl(shareUrl);
			}
			else if(WechatMoments.NAME.equals(name))
			{
				paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
				// For moments the promotional sentence serves as both title and text.
				paramsToShare.setTitle("把闲置奢侈品托付给我们，您要做的就是坐等现金入账！快点开试试吧！");
				paramsToShare.setText("把闲置奢侈品托付给我们，您要做的就是坐等现金入账！快点开试试吧！");
				paramsToShare.setImageUrl("http://cdn.shop.example/logo_gold.png");
				paramsToShare.setUrl(shareUrl);
			}
			else if (Email.NAME.equals(name))
			{
				paramsToShare.setTitle("奢家-全网最活跃的奢侈品寄卖及鉴定社区");
				// Email and short message get the same title and this fixed text, but no image and
				// no share link from the callback.
				String text = "我刚刚在#奢家#进行了奢侈品鉴定>>%@ 以后海淘代购奢侈品再也不用担心啦~专业而且免费哦！奢家-全网最活跃的奢侈品寄卖及鉴定社区!下载链接>> https://itunes.apple.com/cn/app/app-name/idAPP_ID?l=zh&ls=1&mt=8 @ShopOfficial";
				paramsToShare.setText(text);
			}
			else if (ShortMessage.NAME.equals(name))
			{
				paramsToShare.setTitle("奢家-全网最活跃的奢侈品寄卖及鉴定社区");
				String text = "我刚刚在#奢家#进行了奢侈品鉴定>>%@ 以后海淘代购奢侈品再也不用担心啦~专业而且免费哦！奢家-全网最活跃的奢侈品寄卖及鉴定社区!下载链接>> https://itunes.apple.com/cn/app/app-name/idAPP_ID?l=zh&ls=1&mt=8 @ShopOfficial";
				paramsToShare.setText(text);
			}
		}
	}
}
