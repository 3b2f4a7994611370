/*
 * Backs a list view with a private copy of text strings and shows each one as a centred,
 * fixed-height TextView. updateTextList swaps in new content and tells the list to redraw.
 * getCount and getItem guard against a missing list and out-of-range positions, while getView
 * reads the list directly and builds a new view on every call without reusing convertView.
 */
package com.lordetra.viewModule.sell;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordetra.application.R;
import com.lordetra.baseFunction.GeneralHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;

import java.util.ArrayList;

public class ChengSeListAdapter extends BaseAdapter {
    // 数据源
    private ArrayList<String> mChengseList = new ArrayList<String>();
    // list中使用context
    private Context mContext = null;

    /**
     * 构造函数，创建数据源
     * 
     * @param context
     * @param itemList
     */
    public ChengSeListAdapter(Context context, ArrayList<String> itemList) {
        // The items are copied rather than kept by reference, so later changes to the caller's
        // list only reach the adapter through updateTextList; a null itemList makes addAll throw.
        this.mChengseList.addAll(itemList);
        this.mContext = context;
    }

    /**
     * 重置List
     * 
     * @param itemList
     */
    public void updateTextList(ArrayList<String> itemList) {
        if (this.mChengseList != null) {
            this.mChengseList.clear();
        } else {
            this.mChengseList = new ArrayList<String>();
        }
        this.mChengseList.addAll(itemList);
        // Without this notification the list would keep the old count and rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mChengseList != null) {
            count = mChengseList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        String chengse = "";
        // A position at or past the end returns an empty string instead of throwing; a negative
        // position still reaches get and throws.
        if (mChengseList != null && position < mChengseList.size()) {
            chengse = mChengseList.get(position);
        }
        return chengse;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow rows and not items after an update.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 显示颜色值
        TextView textView = new TextView(mContext);
        // The height is 99 scaled by screen density; for example, a density of 2.0 gives 198
        // pixels.
        int itemHeight = (int) (99 * ScreenAdapterHelper.DENSITY);
        AbsListView.LayoutParams itemParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
        textView.setLayoutParams(itemParam);
        textView.setTextColor(GeneralHelper.getColor(R.color.color_pictur_selected));
        textView.setText(mChengseList.get(position));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapterHelper.getAdapterPixX(48));
        ScreenAdapterHelper.getInstance(mContext).deepRelayout(textView);
        return textView;
    }
}
