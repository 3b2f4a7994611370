/*
 * Feeds the home page list with a freshly built row view for each item, chosen by the item's
 * itemType: a rotating banner, a sale block, a tappable sector image, a bottom block or a thin
 * divider. Row heights are fixed design sizes multiplied by UtilHelper.getScale(). Only the banner
 * row keeps state. The adapter holds the last built BannerView so that start and stop, called from
 * outside, can resume or pause it. The callback given to setCallback is passed only to banners
 * built after that call, so setCallback must run before the banner row is built.
 */
package com.lordetra.viewModule.mainPage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.LogHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.UtilHelper;
import com.lordetra.baseView.NetImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainListAdapter extends BaseAdapter {
	
	private ArrayList<Define.HomeListItemInfo> mItems;
	
	private BannerView mBannerView;
	
	private InterfaceDefine.CategorySelectorShowCallback mCallback;
	
	/**
	 * Shared by every sector row. It reads the SectorInfo stored as the view tag in getView and
	 * opens the session page in sector mode with that sector's id. A view without a tag does
	 * nothing.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Define.SectorInfo info = (Define.SectorInfo) v.getTag();
			if (info != null) {
				String sectorid = info.id;
				
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("sessiontype", Define.SessionType.Session_sector);
				data.put("sectorid", sectorid);
				
				StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_SESSION, data);
			}
		}
	};
	
	public void setCallback(InterfaceDefine.CategorySelectorShowCallback cb) {
		
		mCallback = cb;
	}
	
	/**
	 * Starts the most recently built banner only; getView stops each earlier banner when it
	 * replaces it in mBannerView.
	 */
	public void start() {
		
		if (mBannerView != null) {
			mBannerView.start();
		}
	}
	
	public void stop() {
		
		if (mBannerView != null) {
			mBannerView.stop();
		}
	}
	
	/**
	 * Keeps a reference to the caller's list rather than a copy. A null list gives a count of zero
	 * and no rows.
	 */
	public MainListAdapter(ArrayList<Define.HomeListItemInfo> items) {
		
		mItems = new ArrayList<Define.HomeListItemInfo>();
		mItems = items;
	}
	
	@Override
	public int getCount() {
		
		return (mItems != null) ? mItems.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Every known itemType builds a new view and ignores convertView. An unknown itemType
		// hands convertView back, and a position past the end returns null.
		View view = null;
		
		if (null != mItems && position < mItems.size()) {
			
			Define.HomeListItemInfo info = mItems.get(position);
			int itemType = info.itemType;
			switch (itemType) {
			case Define.HomeListItemType.TYPE_BANNER: // banner
				// itemData holds a different type for each itemType. Here it must be a list of
				// BannerInfo, or the cast throws ClassCastException.
				ArrayList<Define.BannerInfo> banners = (ArrayList<Define.BannerInfo>) info.itemData;
				BannerView bannerView = new BannerView(GeneralHelper.getApplicationContext());
				bannerView.setData(banners);
				bannerView.setCallback(mCallback);
				// Each rebuild of the banner row stops the tracked banner, replaces it and starts
				// the new one at once.
				if (mBannerView != null) {
					mBannerView.stop();
				}
				mBannerView = bannerView;
				mBannerView.start();
				view = bannerView;
				break;
			case Define.HomeListItemType.TYPE_SELL: // has sale view
				HomeSellView homeSellView = new HomeSellView(GeneralHelper.getApplicationContext());
				view = homeSellView;		
				break;
			case Define.HomeListItemType.TYPE_SECTOR: // sector info view
				NetImageView imageView = new NetImageView(GeneralHelper.getApplicationContext());
				Define.SectorInfo sectorInfo = (Define.SectorInfo)info.itemData;
				imageView.setSrc(sectorInfo.bannerurl);
				// Height is a 600-unit design size scaled to the screen. For example, a scale of
				// 0.5 gives 300, and the int cast drops any fraction.
				float height = 600 * UtilHelper.getScale();
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)height);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// The tag carries the sector to mClickListener.
				imageView.setTag(sectorInfo);
				imageView.setOnClickListener(mClickListener);
				view = imageView;
				break;
			case Define.HomeListItemType.TYPE_BOTTOM: // bottom info view
				BottomView bottomView = new BottomView(GeneralHelper.getApplicationContext());
				// The 258-unit bottom block is scaled the same way; the log only reports the
				// resulting size.
				float bottomHeight = 258 * UtilHelper.getScale();
				AbsListView.LayoutParams bottomParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)bottomHeight);
				LogHelper.debugLog("info", "width = " + bottomParams.width + ",height = " + bottomParams.height);
				bottomView.setLayoutParams(bottomParams);
				view = bottomView;
				break;
			case Define.HomeListItemType.TYPE_DIVIDER:
				ImageView divide = new ImageView(GeneralHelper.getApplicationContext());
				divide.setBackgroundResource(R.color.color_home_bg);
				// A 20-unit spacer painted with the home background colour.
				float divideHeight = 20 * UtilHelper.getScale();
				AbsListView.LayoutParams divideParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)divideHeight);
				LogHelper.debugLog("info", "width = " + divideParams.width + ",height = " + divideParams.height);
				divide.setLayoutParams(divideParams);
				divide.setScaleType(ImageView.ScaleType.FIT_XY);
				view = divide;
				break;
			default:
				view = convertView;
				break;
			}
			return view;
		}
		return view;
	}
}
