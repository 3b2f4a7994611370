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

/**
 * Popup list like the fixed-choice popup, except that its rows come from the caller through
 * setTextList. Picking a row hands its 1-based number and its text to the callback and hides the
 * popup. A cancel or background tap only hides it.
 */
public class CommonPopupView extends RelativeLayout implements View.OnClickListener {

	private ListView mListView;
	private View mRootView;
	private ChengSeListAdapter mAdapter;
	private ArrayList<String> mTextList;
	private TextView mCancelTextView;
	private RelativeLayout mRootLayout;
	private InterfaceDefine.ChengSePopupViewCallback mCallback;

	public void setCallback(InterfaceDefine.ChengSePopupViewCallback cb) {
		mCallback = cb;
	}

	public CommonPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public CommonPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommonPopupView(Context context) {
		super(context);
		init(context);
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		switch (viewId) {
		case R.id.view_common_popup_layout_root:
			this.setVisibility(INVISIBLE);
			break;
		case R.id.view_common_popup_text_cancel:
			this.setVisibility(INVISIBLE);
			break;

		}
	}

	/**
	 * The adapter is created on the first call and only refreshed on later calls; until the first
	 * call the list view has no adapter and shows no rows.
	 */
	public void setTextList(ArrayList<String> textList) {
		mTextList = textList;
		if (mAdapter == null) {
			mAdapter = new ChengSeListAdapter(
					GeneralHelper.getApplicationContext(), mTextList);
			mListView.setAdapter(mAdapter);
		} else
			mAdapter.updateTextList(mTextList);
	}

	private void init(Context context) {
		mRootView = LayoutInflater.from(context).inflate(
				R.layout.view_common_popup, this);
		mRootLayout = (RelativeLayout) mRootView
				.findViewById(R.id.view_common_popup_layout_root);
		mListView = (ListView) mRootView
				.findViewById(R.id.view_common_popup_listview);
		mCancelTextView = (TextView) mRootView
				.findViewById(R.id.view_common_popup_text_cancel);
		mRootLayout.setOnClickListener(this);
		mCancelTextView.setOnClickListener(this);
		// 设置列表分割线的颜色和高度。
		mListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.color_pictur_selected)));
		int height = ScreenAdapterHelper.getAdapterPixX(1);
		mListView.setDividerHeight(height);

		// Click handling is wired here before any list is set, but no rows exist to tap until
		// setTextList runs.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mCallback != null) {
					// mTextList is read at tap time, so after a later setTextList the position
					// refers to the new list; tapping the third row sends 3.
					mCallback.click(position + 1, mTextList.get(position));
				}
				CommonPopupView.this.setVisibility(INVISIBLE);
			}
		});

	}

}
