/*
 * Full-area chooser of six item categories that sends the user on to the next page with the picked
 * category. Each image and the background use this view as their click listener. onClick maps the
 * tapped id to a category string, and GoToNextPage hides the chooser and jumps. mIsAuthen chooses
 * whether the jump goes to the start-authentication page or the transfer page, while a tap on the
 * background only hides the chooser.
 */
package com.lordetra.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.StaticFunction;

import java.util.HashMap;
import java.util.Map;

public class CategorySelectorView extends RelativeLayout implements View.OnClickListener {
    private View mRootView;
    private ImageView mAccessoriesImageView;
    private ImageView mBagImageView;
    private ImageView mJewelryImageView;
    private ImageView mShoeImageView;
    private ImageView mSmallLeatherGoodsImageView;
    private ImageView mWatchImageView;
    private RelativeLayout mRootLayout;
    /**
     * Defaults to the start-authentication target, so setIsAuthen(false) must be called before a
     * tap for the transfer page to be used.
     */
    private boolean mIsAuthen = true;

    public CategorySelectorView(Context context) {
        super(context);
        init(context);
    }

    public CategorySelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CategorySelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public void setIsAuthen(boolean bIsAuthen){
        mIsAuthen = bIsAuthen;
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // The map carries one entry, key "category", which is read by whichever page GoToNextPage
        // opens; it stays empty for a background tap.
        Map<String, Object> data = new HashMap<>();
        switch (viewId) {
            case R.id.view_category_selector_layout_root:
                // A background tap dismisses with INVISIBLE, which keeps the layout space, while a
                // category tap hides with GONE.
                this.setVisibility(INVISIBLE);
                break;
            case R.id.view_category_selector_img_bag:
                data.put("category", "bag");
                GoToNextPage(data);
                break;
            case R.id.view_category_selector_img_shoe:
                data.put("category", "shoe");
                GoToNextPage(data);
                break;
            case R.id.view_category_selector_img_small_leather_goods:
                data.put("category", "small_leather_goods");
                GoToNextPage(data);
                break;
            // The "shoushi" image is the one held in mJewelryImageView.
            case R.id.view_category_selector_img_shoushi:
                data.put("category", "shoushi");
                GoToNextPage(data);
                break;
            case R.id.view_category_selector_img_accessories:
                data.put("category", "accessories");
                GoToNextPage(data);
                break;
            case R.id.view_category_selector_img_watch:
                data.put("category", "watch");
                GoToNextPage(data);
                break;

        }
    }

    private void GoToNextPage(Map<String, Object> data) {
        // Hidden first with GONE, so the chooser no longer takes up layout space once the next
        // page is opened.
        this.setVisibility(GONE);
        if(mIsAuthen) {
            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_START_AUTHENTICATION, data);
        }else{
            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_TRANSFER, data);
        }
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout and returns this view, so the
        // lookups below search the inflated children.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_category_selector, this);
        mBagImageView = (ImageView) mRootView.findViewById(R.id.view_category_selector_img_bag);
        mShoeImageView = (ImageView) mRootView.findViewById(R.id.view_category_selector_img_shoe);
        mSmallLeatherGoodsImageView = (ImageView) mRootView.findViewById(R.id.view_category_selector_img_small_leather_goods);
        mJewelryImageView = (ImageView) mRootView.findViewById(R.id.view_category_selector_img_shoushi);
        mAccessoriesImageView = (ImageView) mRootView.findViewById(R.id.view_category_selector_img_accessories);
        mWatchImageView = (ImageView) mRootView.findViewById(R.id.view_category_selector_img_watch);
        mRootLayout = (RelativeLayout) mRootView.findViewById(R.id.view_category_selector_layout_root);
        mBagImageView.setOnClickListener(this);
        mShoeImageView.setOnClickListener(this);
        mSmallLeatherGoodsImageView.setOnClickListener(this);
        mJewelryImageView.setOnClickListener(this);
        mAccessoriesImageView.setOnClickListener(this);
        mWatchImageView.setOnClickListener(this);
        // The background has its own listener, and a tap on an image is handled by that image, so
        // it does not also count as a background tap.
        mRootLayout.setOnClickListener(this);

    }
}
