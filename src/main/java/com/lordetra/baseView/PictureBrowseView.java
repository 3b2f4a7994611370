/*
 * Shows a list of image paths as a swipeable pager with a 1-based counter, loading each path into
 * a zoomable PhotoView through Glide. setData must run with a non-null list before show or any
 * page change, because both read that list's size for the counter. show jumps to a page, refreshes
 * the counter and makes the view visible, and a tap on the root layout hides it with GONE.
 */
package com.lordetra.baseView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordetra.application.R;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.module.home.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PictureBrowseView extends RelativeLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private View mRootView;

    private RelativeLayout mRootLayout;
    private TextView mNumberTextView;

    private ViewPager mPictureViewPager;

    /**
     * A copy of the caller's list, so later changes to the caller's list do not affect the
     * counter.
     */
    private ArrayList<String> mPathList;
    private List<View> mViews;

    private Context mContext;

    private int mCurrentIndex;

    public PictureBrowseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PictureBrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PictureBrowseView(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.view_picture_browse_layout_root:
                hide();
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        int total = mPathList.size();
        mCurrentIndex = position;
        // The counter is 1-based: selecting position 2 of 5 paths shows 3 / 5.
        String number = new StringBuilder(String.valueOf(mCurrentIndex + 1)).append(" / ").append(total).toString();
        mNumberTextView.setText(number);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void show(int selectIndex) {
        mCurrentIndex = selectIndex;
        // setCurrentItem does not fire onPageSelected when the page is already current, so the
        // counter is set again below.
        mPictureViewPager.setCurrentItem(mCurrentIndex);
        int total = mPathList.size();
        String number = new StringBuilder(String.valueOf(mCurrentIndex + 1)).append(" / ").append(total).toString();
        mNumberTextView.setText(number);

        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setData(List<String> pathList) {
        // A null list is ignored, and the pages already shown stay.
        if (pathList != null) {
            if (mPathList == null) {
                mPathList = new ArrayList<String>();
            }
            mPathList.clear();

            if (mViews == null) {
                mViews = new ArrayList<View>();
            }
            mViews.clear();

            mPathList.addAll(pathList);
            // One shared square size for every page, as wide and as tall as the screen width from
            // ScreenAdapterHelper.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenAdapterHelper.screenRealWidth, ScreenAdapterHelper.screenRealWidth);
            for (int i = 0; i < mPathList.size(); i++) {
                PhotoView iv = new PhotoView(getContext());
                iv.setLayoutParams(params);
                Glide.with(mContext).load(mPathList.get(i)).into(iv);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                mViews.add(iv);
            }

            // A fresh adapter replaces the old pages, so the pager starts again at the first page
            // and mCurrentIndex is reset to match.
            mPictureViewPager.setAdapter(new BannerAdapter(mViews));
            mCurrentIndex = 0;
        }
    }

    private void init(Context context) {
        this.mContext = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_picture_browse, this);
        mRootLayout = (RelativeLayout) mRootView.findViewById(R.id.view_picture_browse_layout_root);
        mPictureViewPager = (ViewPager) mRootView.findViewById(R.id.view_picture_browse_viewpager);
        mNumberTextView = (TextView) mRootView.findViewById(R.id.view_picture_browse_text_page_number);
        mRootLayout.setOnClickListener(this);
        // Page changes update the counter through onPageSelected.
        mPictureViewPager.setOnPageChangeListener(this);
    }
}
