/*
 * Product tile that shows a product's cover image, name, current price, struck-through original
 * price and a sold badge. setData fills the views and keeps the product for onClick. onClick
 * records an analytics event, reports the visit through ParserHelper, and opens the product detail
 * page with that product. init, which every constructor runs, inflates the layout and wires the
 * click before any data arrives.
 */
package com.lordetra.baseView;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class GoodsItemView extends LinearLayout implements View.OnClickListener {
    private View mRootView;
    private NetImageView mGoodsImageView;
    private TextView mDescriptionView;
    private TextView mCurrentPriceView;
    private TextView mOriginalPriceView;
    private ImageView mSoldImageView;
    private Define.product mData;
    private Context mContext;

    /**
     * A null product leaves both the views and the stored product as they were.
     */
    public void setData(Define.product data) {
        if (data != null) {
            mData = data;
            mGoodsImageView.setSrc(data.coverurl);
            mDescriptionView.setText(data.name);
            // The current price gets a yuan sign prefix, while the original price is shown as a
            // bare number.
            String price = "¥" + data.price;
            mCurrentPriceView.setText(price);
            mOriginalPriceView.setText("" + data.originprice);
            // The badge is hidden only for a status that is neither 6 nor 7 and is no greater than
            // 8. Example: status 3 hides it, while status 7 or 9 shows it.
            if (6 != mData.status && 7 != mData.status && 8 >= mData.status) {
                mSoldImageView.setVisibility(INVISIBLE);
            } else {
                mSoldImageView.setVisibility(VISIBLE);
            }
        }


    }


    public GoodsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    public GoodsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public GoodsItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        MobclickAgent.updateOnlineConfig(mContext);
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_googs_item, this);
        mGoodsImageView = (NetImageView) mRootView.findViewById(R.id.view_goods_item_img_goods);
        mDescriptionView = (TextView) mRootView.findViewById(R.id.view_goods_item_text_description);
        mCurrentPriceView = (TextView) mRootView.findViewById(R.id.view_goods_item_text_currentprice);
        mOriginalPriceView = (TextView) mRootView.findViewById(R.id.view_goods_item_text_originalprice);
        mSoldImageView = (ImageView) mRootView.findViewById(R.id.view_goods_item_img_sold);
        // Starts hidden until setData decides its visibility.
        mSoldImageView.setVisibility(INVISIBLE);
        mRootView.setOnClickListener(this);
        // The strike-through flag is added to the paint's other flags, which stay as they are.
        mOriginalPriceView.getPaint().setFlags(mOriginalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Runs after inflation, so the whole inflated tree is passed to the screen adapter.
        ScreenAdapterHelper.getInstance(context).deepRelayout(mRootView);

    }


    @Override
    public void onClick(View v) {

        // The detail page receives the product under "value", labelled by "key" set to
        // "productInfo".
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("key", "productInfo");
        data.put("value", mData);
        MobclickAgent.onEvent(mContext, "click_product_item");
        // The visit is reported with the product id and a null second argument before the page
        // jump.
        ParserHelper.getParserHelper().visitProduct(mData.id, null);
        StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PRODUCT_DETAIL, data);

    }
}
