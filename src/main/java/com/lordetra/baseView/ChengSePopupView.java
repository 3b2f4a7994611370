/*
 * Popup list offering seven fixed text choices loaded from string resources, with a cancel text
 * and a tappable background. Picking a row passes its 1-based number and its text to the
 * registered callback, then hides the popup. A cancel or background tap hides the popup without
 * calling back. The list and its adapter are built once in init, which every constructor calls.
 */
package com.lordetra.baseView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.viewModule.sell.ChengSeListAdapter;

import java.util.ArrayList;

public class ChengSePopupView extends RelativeLayout implements View.OnClickListener {

    private ListView mListView;
    private View mRootView;
    private ChengSeListAdapter mAdapter;
    private ArrayList<String> mChengSeList;
    private TextView mCancelTextView;
    private RelativeLayout mRootLayout;
    /**
     * Optional: with none set, picking a row only hides the popup.
     */
    private InterfaceDefine.ChengSePopupViewCallback mCallback;

    public void setCallback(InterfaceDefine.ChengSePopupViewCallback cb) {
        mCallback = cb;
    }

    public ChengSePopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ChengSePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChengSePopupView(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.view_chengse_popup_layout_root:
                // Both dismiss paths use INVISIBLE, the same as a row pick.
                this.setVisibility(INVISIBLE);
                break;
            case R.id.view_chengse_popup_text_cancel:
                this.setVisibility(INVISIBLE);
                break;

        }
    }

    private void init(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_chengse_popup, this);
        mRootLayout = (RelativeLayout) mRootView.findViewById(R.id.view_chengse_popup_layout_root);
        mListView = (ListView) mRootView.findViewById(R.id.view_chengse_popup_listview);
        mCancelTextView = (TextView) mRootView.findViewById(R.id.view_chengse_popup_text_cancel);
        mRootLayout.setOnClickListener(this);
        mCancelTextView.setOnClickListener(this);
        // The order here fixes the numbers sent to the callback: the chengse_0 string is row 1 and
        // the chengse_6 string is row 7.
        mChengSeList = new ArrayList<String>();
        mChengSeList.add(GeneralHelper.getString(R.string.product_detail_chengse_0));
        mChengSeList.add(GeneralHelper.getString(R.string.product_detail_chengse_1));
        mChengSeList.add(GeneralHelper.getString(R.string.product_detail_chengse_2));
        mChengSeList.add(GeneralHelper.getString(R.string.product_detail_chengse_3));
        mChengSeList.add(GeneralHelper.getString(R.string.product_detail_chengse_4));
        mChengSeList.add(GeneralHelper.getString(R.string.product_detail_chengse_5));
        mChengSeList.add(GeneralHelper.getString(R.string.product_detail_chengse_6));
        // Built with the application context rather than the view's own context.
        mAdapter = new ChengSeListAdapter(GeneralHelper.getApplicationContext(), mChengSeList);
        // 设置列表分割线的颜色和高度。
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_pictur_selected)));
        // One unit passed through the screen adapter's X scaling gives the divider's height in
        // pixels.
        int height = ScreenAdapterHelper.getAdapterPixX(1);
        mListView.setDividerHeight(height);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (mCallback != null) {
                    // ListView positions start at 0, so one is added; tapping the third row sends
                    // 3 with the chengse_2 text.
                    mCallback.click(position + 1, mChengSeList.get(position));
                }
                ChengSePopupView.this.setVisibility(INVISIBLE);
            }
        });

    }

}
