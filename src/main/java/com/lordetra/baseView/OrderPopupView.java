/*
 * Inflates a sort-order popup into this RelativeLayout and routes clicks on its root, its four
 * option labels and its cancel label through one onClick. Picking an option passes the matching
 * ProductOrderType to the optional callback and then hides the popup, while tapping the background
 * or cancel only hides it. Hiding uses INVISIBLE, so the view keeps its space in the layout.
 */
package com.lordetra.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;

public class OrderPopupView extends RelativeLayout implements View.OnClickListener {
    private View mRootView;

    private RelativeLayout mRootLayout;

    private TextView mRecommendTextView;
    private TextView mNewTextView;
    private TextView mLowPriceTextView;
    private TextView mHighPriceTextView;
    private TextView mCancelTextView;

    /**
     * Optional and may be set at any time; when it is null, picking an option still hides the
     * popup but reports nothing.
     */
    private InterfaceDefine.OrderPopupViewCallback mCallback;

    public void setCallback(InterfaceDefine.OrderPopupViewCallback cb) {
        mCallback = cb;
    }

    public OrderPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public OrderPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OrderPopupView(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatch by view id: every handled branch ends by hiding the popup, and the callback,
        // when set, runs before the hide, so it sees the popup still visible.
        switch (id) {
            case R.id.view_order_popup_layout_root:
                setVisibility(View.INVISIBLE);
                break;
            case R.id.view_order_popup_text_recommend:
                if (mCallback != null) {
                    mCallback.click(Define.ProductOrderType.ORDER_TYPE_RECOMMEND);
                }
                setVisibility(View.INVISIBLE);
                break;
            case R.id.view_order_popup_text_new:
                if (mCallback != null) {
                    mCallback.click(Define.ProductOrderType.ORDER_TYPE_LATEST);
                }
                setVisibility(View.INVISIBLE);
                break;
            case R.id.view_order_popup_text_low_price:
                if (mCallback != null) {
                    mCallback.click(Define.ProductOrderType.ORDER_TYPE_LESTPRICE);
                }
                setVisibility(View.INVISIBLE);
                break;
            case R.id.view_order_popup_text_high_price:
                if (mCallback != null) {
                    mCallback.click(Define.ProductOrderType.ORDER_TYPE_MOSTPRICE);
                }
                setVisibility(View.INVISIBLE);
                break;
            case R.id.view_order_popup_text_cancel:
                setVisibility(View.INVISIBLE);
                break;
            // Ids other than the six wired in init are ignored.
            default:
                break;
        }
    }

    private void init(Context context) {
        // Passing this as the parent attaches the layout and returns this view, so the lookups
        // below search the inflated children.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_order_popup, this);
        mRootLayout = (RelativeLayout) mRootView.findViewById(R.id.view_order_popup_layout_root);

        mRecommendTextView = (TextView) mRootView.findViewById(R.id.view_order_popup_text_recommend);
        mNewTextView = (TextView) mRootView.findViewById(R.id.view_order_popup_text_new);
        mLowPriceTextView = (TextView) mRootView.findViewById(R.id.view_order_popup_text_low_price);
        mHighPriceTextView = (TextView) mRootView.findViewById(R.id.view_order_popup_text_high_price);
        mCancelTextView = (TextView) mRootView.findViewById(R.id.view_order_popup_text_cancel);


        mRecommendTextView.setOnClickListener(this);
        // The root layout listens too, so a tap outside the option labels dismisses the popup just
        // like cancel.
        mRootLayout.setOnClickListener(this);

        mNewTextView.setOnClickListener(this);
        mLowPriceTextView.setOnClickListener(this);
        mHighPriceTextView.setOnClickListener(this);
        mCancelTextView.setOnClickListener(this);
    }
}
