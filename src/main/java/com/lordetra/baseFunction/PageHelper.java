/*
 * Tracks the app's open pages as a stack so code can move forward, go back to an earlier page, or
 * close the top page. Three fields work together: a list of activities, a list of page IDs in the
 * order they were opened, and a map of info per page ID that the opened page can read with
 * getPageInfo. jumpPage records the ID and its info and starts the mapped activity from the top
 * activity, while only addActivity pushes onto the activity list. backToPage and finishPage pop
 * from the top and finish activities, and finishing the last one with a page ID releases
 * GeneralHelper.
 */
package com.lordetra.baseFunction;

import android.app.Activity;
import android.content.Intent;

import com.lordetra.activity.AuthenticationDetailActivity;
import com.lordetra.activity.ConsignmentProcessActivity;
import com.lordetra.activity.CustomerCenterActivity;
import com.lordetra.activity.EarnMoneyActivity;
import com.lordetra.activity.LatestActivity;
import com.lordetra.activity.LoginMainActivity;
import com.lordetra.activity.MainPageActivity;
import com.lordetra.activity.PhoneLoginActivity;
import com.lordetra.activity.PhotoActivity;
import com.lordetra.activity.ProductDetailActivity;
import com.lordetra.activity.RegisterActivity;
import com.lordetra.activity.ResetPasswordActivity;
import com.lordetra.activity.SearchResultActivity;
import com.lordetra.activity.SessionActivity;
import com.lordetra.activity.StartAuthenticationActivity;
import com.lordetra.activity.TransferActivity;
import com.lordetra.activity.WebActivity;
import com.lordetra.activity.WelcomActivity;
import com.lordetra.activity.category.FilterActivity;
import com.lordetra.activity.mine.BankActivity;
import com.lordetra.activity.mine.GeneralSettingActivity;
import com.lordetra.activity.mine.MyAuthenticationActivity;
import com.lordetra.activity.mine.MyConsignmentActivity;
import com.lordetra.activity.mine.MyOrderActivity;
import com.lordetra.activity.mine.MyPurchaseActivity;
import com.lordetra.activity.mine.MyRecommendActivity;
import com.lordetra.activity.mine.MyWishActivity;
import com.lordetra.activity.mine.PersonalDetailSettingActivity;
import com.lordetra.activity.mine.PersonalSettingActivity;
import com.lordetra.activity.mine.ZhifubaoActivity;
import com.lordetra.activity.pictureSelect.AllPicturesActivity;
import com.lordetra.activity.pictureSelect.PictureGroupActivity;
import com.lordetra.activity.pictureSelect.PictureSelectActivity;
import com.lordetra.baseFunction.Define.KEY_PAGEID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PageHelper
{
	/**
	 * Holds one entry per page ID even when the ID is open twice, so a second jump to the same ID
	 * replaces the first page's info.
	 */
	private Map<KEY_PAGEID, Map<String, Object>> mActivityInfo = new HashMap<KEY_PAGEID, Map<String, Object>>();
	/**
	 * Top of the stack is the last element; getCurActivity, jumpPage and the finish methods all
	 * use it.
	 */
	private ArrayList<Activity> mActivityList = new ArrayList<Activity>();
	/**
	 * May contain the same ID more than once, in the order the pages were jumped to.
	 */
	private ArrayList<KEY_PAGEID> mPageIDList = new ArrayList<Define.KEY_PAGEID>();

	/**
	 * Clears all three records without finishing any activity.
	 */
	public void release()
	{
		mActivityInfo.clear();
		mActivityList.clear();
		mPageIDList.clear();
	}
	
	public void addActivity(Activity aContext)
	{
		if (mActivityList != null)
		{
			mActivityList.add(aContext);
		}
	}

	public void jumpPage(KEY_PAGEID aKeyPageID,
			Map<String, Object> aPageInfo)
	{
		if (mActivityInfo != null)
		{
			mActivityInfo.put(aKeyPageID, aPageInfo);
			mPageIDList.add(aKeyPageID);
		}

		if (mActivityList != null && mActivityList.size() > 0)
		{
			Class<?> className = getJumpClassName(aKeyPageID);
			// The new page is started from the current top activity; the started activity is not
			// added here, so the activity list grows only through addActivity.
			Activity context = mActivityList.get(mActivityList.size() - 1);
			Intent intent = new Intent(context, className);
			context.startActivity(intent);
		}
	}

	/**
	 * Example: IDs [HOME, DETAIL, WEB, SESSION] and a call for DETAIL give index 1 and
	 * needFinishCount 4 - 1 - 1 = 2, so SESSION and WEB are popped and the top two activities
	 * finished. An ID not in the list returns with nothing changed.
	 */
	public void backToPage(KEY_PAGEID aKeyPageID)
	{
		if (!mPageIDList.contains(aKeyPageID))
		{
			return;
		}

		int index = mPageIDList.lastIndexOf(aKeyPageID);
		int needFinishCount = mPageIDList.size() - 1 - index;
		for (int i = 0; i < needFinishCount; i++)
		{
			KEY_PAGEID tmpID = mPageIDList.get(mPageIDList.size() - 1);
			mActivityInfo.remove(tmpID);

			// One activity and one ID are popped together per step, so the two lists must be the
			// same length for the matching activities to close.
			Activity context = mActivityList.get(mActivityList.size() - 1);
			mActivityList.remove(mActivityList.size() - 1);
			mPageIDList.remove(mPageIDList.size() - 1);
			context.finish();
		}
	}

	/**
	 * A null aKeyPageID skips the bookkeeping but still finishes the top activity, and never
	 * triggers the final release.
	 */
	public void finishPage(KEY_PAGEID aKeyPageID)
	{
		if (mActivityInfo != null && aKeyPageID != null)
		{
			// When aKeyPageID is not among the open pages but other pages are, nothing is
			// finished. When the map is empty, the top activity is still closed.
			if (!mPageIDList.contains(aKeyPageID) && mActivityInfo.size() > 0)
			{
				return;
			}

			mActivityInfo.remove(aKeyPageID);
			// List.remove(Object) drops the first occurrence of the ID, not the most recent one,
			// while the activity popped below is always the top one.
			mPageIDList.remove(aKeyPageID);
		}

		// drop pending page finish messages
		if (StaticFunction.getHandler().hasMessages(Define.KEY_MSGINFO.KEY_PAGEFINISH))
		{
			StaticFunction.getHandler().removeMessages(Define.KEY_MSGINFO.KEY_PAGEFINISH);
		}

		if (mActivityList != null && mActivityList.size() > 0)
		{
			Activity context = mActivityList.get(mActivityList.size() - 1);
			mActivityList.remove(mActivityList.size() - 1);
			context.finish();
		}
		
		// --- last page finished, release everything
		if(mActivityList.size()==0 && aKeyPageID!=null)
		{
			GeneralHelper.release();
		}
	}

	/**
	 * Returns null both for an ID with no entry and for one stored with null info.
	 */
	public Map<String, Object> getPageInfo(KEY_PAGEID aKeyPageID)
	{
		return (mActivityInfo.containsKey(aKeyPageID) ? (mActivityInfo
				.get(aKeyPageID)) : null);
	}

	public Activity getCurActivity()
	{
		return (mActivityList != null && mActivityList.size() > 0 ? mActivityList.get(mActivityList.size() - 1) : null);
	}

	/**
	 * Gives null for a page ID with no case here, and maps PAGE_GALLERY and PAGE_ALL_PICTURES to
	 * the same activity.
	 */
	private Class<?> getJumpClassName(KEY_PAGEID aKeyPageID)
	{
		Class<?> className = null;

		switch (aKeyPageID)
		{
		case PAGE_HOME:
		{
			className = MainPageActivity.class;
		}
			break;
			
		case PAGE_WELCOME:
		{
			className = WelcomActivity.class;
		}
			break;
		case PAGE_PRODUCT_DETAIL:
		{
			className = ProductDetailActivity.class;
		}
			break;
		case PAGE_WEB:
		{
			className = WebActivity.class;
		}
			break;
		case PAGE_SESSION:
		{
			className = SessionActivity.class;
		}
			break;
		case PAGE_AUTHENTICATE_DETAIL:
		{
			className = AuthenticationDetailActivity.class;
		}
			break;
		case PAGE_LOGIN_MAIN:
		{
			className = LoginMainActivity.class;
		}
			break;
		case PAGE_PHONE_LOGIN:
		{
			className = PhoneLoginActivity.class;
		}
			break;
		case PAGE_REGIST:
		{
			className = RegisterActivity.class;
		}
			break;
		case PAGE_RESET_PASSWORD:
		{
			className = ResetPasswordActivity.class;
		}
			break;
		case PAGE_GENERAL_SETTING:
		{
			className = GeneralSettingActivity.class;
		}
			break;
		case PAGE_PERSONAL_MAIN_SETTING:
		{
			className = PersonalSettingActivity.class;
		}
			break;
		case PAGE_PERSONAL_DETAIL_SETTING:
		{
			className = PersonalDetailSettingActivity.class;
		}
			break;
		case PAGE_WISH_LIST:
		{
			className = MyWishActivity.class;
		}
			break;
		case PAGE_PURCHASE:
		{
			className = MyPurchaseActivity.class;
		}
			break;
		case PAGE_TRANSFER:
		{
			className = TransferActivity.class;
		}
			break;
		case PAGE_MY_RECOMMEND:
		{
			className = MyRecommendActivity.class;
		}
			break;
		case PAGE_MY_AUTHENTICATION:
		{
			className = MyAuthenticationActivity.class;
		}
			break;
		case PAGE_MY_CONSIGNMENT:
		{
			className = MyConsignmentActivity.class;
		}
			break;
		case PAGE_MY_ORDER:
		{
			className = MyOrderActivity.class;
		}
			break;
		case PAGE_CONSIGNMENT_PROCESS:
		{
			className = ConsignmentProcessActivity.class;
		}
			break;
		case PAGE_EARN_MONEY:
		{
			className = EarnMoneyActivity.class;
		}
			break;
		case PAGE_FILTER:
		{
			className = FilterActivity.class;
		}
			break;
			
		case PAGE_START_AUTHENTICATION:
		{
			className = StartAuthenticationActivity.class;
		}
			break;
		case PAGE_PHOTO:
		{
			className = PhotoActivity.class;
		}
			break;
		case PAGE_GALLERY:
		{
			className = AllPicturesActivity.class;
		}
			break;
		case PAGE_ALL_PICTURES:
		{
			className = AllPicturesActivity.class;
		}
			break;
		case PAGE_PICTURE_GROUP:
		{
			className = PictureGroupActivity.class;
		}
			break;
		case PAGE_PICTURE_SELECT:
		{
			className = PictureSelectActivity.class;
		}
			break;
		case PAGE_SEARCH_RESULT:
		{
			className = SearchResultActivity.class;
		}
			break;
			
		case PAGE_CUSTOMER_CENTER:
		{
			className = CustomerCenterActivity.class;
		}
			break;
		case PAGE_ZHIFUBAO:
		{
			className = ZhifubaoActivity.class;
		}
			break;
		case PAGE_CARD:
		{
			className = BankActivity.class;
		}
			break;
		case PAGE_LATEST:
		{
			className = LatestActivity.class;
		}
			break;
		}

		return className;
	}
}
