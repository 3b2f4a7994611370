package com.lordetra.module.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over ready-made views, one page per view in list order. The list is kept by
 * reference, not copied.
 */
public class BannerAdapter extends PagerAdapter {
	private List<View> mViews;

	public BannerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager.
		return mViews != null ? mViews.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so comparing identity is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// A view can have only one parent; adding one still attached elsewhere throws
		// IllegalStateException.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page leaves the pager, so the same view can be added again later, by this adapter
		// or by a fresh one built on the same list.
		container.removeView((View) object);
	}
}
