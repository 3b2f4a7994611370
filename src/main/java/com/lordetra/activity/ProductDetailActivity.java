/*
 * Shows one product in a pull-to-refresh list, with a buy button whose label follows the product's
 * status. The page info chooses the start: a "productid" entry is fetched through ParserHelper,
 * while a "productInfo" entry is shown at once and then fetched again by its id. Every fetch
 * reports to mGetProductInfoCB, which on success reads the product from ProductParser into mData
 * and calls setData. Pull-to-refresh and refreshData both post message 0 to mHandler, which
 * fetches again. Buying starts from the buy button, customer chat from the title's right image.
 */
package com.lordetra.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.MD5;
import com.lordetra.baseFunction.MessageHelper;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.SharePreferanceHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.PictureBrowseView;
import com.lordetra.baseView.TitleView;
import com.lordetra.business.entity.ProductParser;
import com.lordetra.business.entity.UserParser;
import com.lordetra.viewModule.category.ProductDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailActivity extends BaseActivity {

	private TitleView mTitleView;
	private TextView mBuyTextView;

	// ListView
	private PullToRefreshListView mListView;
	private ProductDetailAdapter mAdapter;
	/**
	 * The product on screen, read by setData and the buy click; null until the first successful
	 * fetch unless the page info carried it.
	 */
	private Define.product mData;
	private PictureBrowseView mPictureBrowseView;
	private Map<String, Object> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.activity_product_detail, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(view);
		setContentView(view);
		init();
		data = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_PRODUCT_DETAIL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so each return to the page fetches or shows
		// the product again.
		if (data != null) {
			String key = (String) data.get("key");
			if ("productid".equalsIgnoreCase(key)) {
				String id = (String) data.get("value");
				ParserHelper.getParserHelper().getProductDetail(id, mGetProductInfoCB);
			} else if ("productInfo".equalsIgnoreCase(key)) {
				mData = (Define.product) data.get("value");
				setData();
				refreshData();
			}
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private InterfaceDefine.TitleViewInterface mCallback = new InterfaceDefine.TitleViewInterface() {

		@Override
		public void clickRightText() {

		}

		@Override
		public void clickRightImage() {
			goToCustomer();
		}

		@Override
		public void clickLeftText() {

		}

		@Override
		public void clickLeftImage() {
			back();
		}
	};

	private InterfaceDefine.ParserCallback mGetProductInfoCB = new InterfaceDefine.ParserCallback() {

		@Override
		public void callback(int error) {
			// The pull spinner stops whatever the result. Only STATE_SUCCESS replaces mData, so a
			// failed fetch keeps the product already shown.
			mListView.onRefreshComplete();
			switch (error) {
			case Define.STATE_SUCCESS:
				mData = ProductParser.getInstance().getProductInfo();
				setData();
				break;
			}
		}

	};

	/**
	 * The background work only posts a message, so the fetch itself starts in mHandler on the
	 * thread that created it.
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			refreshData();
			return null;
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 0 reloads the current product by its id; before a first load has answered,
			// that is the id the page was opened with.
			switch (msg.what) {
			case 0:
				String id = mData != null ? mData.id : (String) data.get("value");
				ParserHelper.getParserHelper().getProductDetail(id, mGetProductInfoCB);
				break;
			}
		}

	};

	private void onBtnBuy() {

		// The popup asks whether the user has already talked with customer service; only its
		// confirm listener builds the order link.
		MessageHelper.getInstance().showPopup(this, "",
				"亲，是否已经与右上角的客服沟通过商品的情况？", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String userid = UserParser.getInstance().getUserId();
						String accessToken = SharePreferanceHelper
								.getInstance().getAccessToken();
						// The signature is the MD5 of user id, access token and timestamp in
						// seconds joined as text. With id "7", token "t" and 12345678 ms, the
						// signed text is "7t12345", and the same 12345 goes into the URL.
						long timestamp = System.currentTimeMillis() / 1000;
						String sign = userid;
						sign += accessToken;
						sign += timestamp;
						sign = MD5.GetMD5Code(sign);

						String url = String
								.format("https://m.store.example/goodsOrder?tid=%s&isapp=true&userid=%s&sign=%s&timestamp=%d",
										mData.id, userid, sign, timestamp);

						Map<String, Object> data = new HashMap<String, Object>();
						data.put("title", "");
						data.put("url", url);
						StaticFunction
								.getPageHelper()
								.jumpPage(
										Define.KEY_PAGEID.PAGE_WEB,
										data);
					}
				});
	}

	/**
	 * The adapter calls these to hand over the product's pictures and to open the browser at an
	 * index. Both do nothing while the browser view is missing, and a null list is ignored.
	 */
	private InterfaceDefine.ProductDetailInterface mProductDetailInterface = new InterfaceDefine.ProductDetailInterface() {

		@Override
		public void showPictureBrowseView(int curIndex) {
			if (mPictureBrowseView != null) {
				mPictureBrowseView.show(curIndex);
			}
		}

		@Override
		public void setPictureList(List<String> picList) {
			if (picList != null && mPictureBrowseView != null) {
				mPictureBrowseView.setData(picList);
			}
		}
	};

	private void init() {
		mBuyTextView = (TextView) findViewById(R.id.activity_product_detail_text_buy);
		mTitleView = (TitleView) findViewById(R.id.activity_product_detail_view_title);
		mListView = (PullToRefreshListView) findViewById(R.id.activity_prodcut_detail_listview);
		mPictureBrowseView = (PictureBrowseView) findViewById(R.id.activity_product_detail_picture_browse);

		mTitleView.setTitleType(Define.TitleType.TYPE_TWO_IMAGE);
		mTitleView.setTitle(getString(R.string.product_detail_title),
				R.drawable.mine_img_leftarrow, R.drawable.customerservice_img_unnormal);
		mTitleView.setCallback(mCallback);

		mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new RefreshDataTask().execute();
			}
		});

		mBuyTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Buying is possible only for status 4, the status for which setData shows the buy
				// label.
				if (mData != null && 4 == mData.status) {
					onBtnBuy();
				}
			}
		});
	}

	private void back() {
		// The back key and the title's left image first close an open picture browser; the page
		// finishes only when the browser is hidden.
		if (mPictureBrowseView.isShown()) {
			mPictureBrowseView.hide();
		} else {
			StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_PRODUCT_DETAIL);
		}
	}

	/**
	 * Requires mData to be set. The adapter always gets a one-item list: it is created on the
	 * first call and updated afterwards. Status 4 shows the buy label. Any other value up to 8
	 * except 6 and 7, such as 5 or 0, shows not on sale. 6, 7 and anything above 8, such as 9,
	 * show sold.
	 */
	private void setData() {

		ArrayList<Define.product> listProduct = new ArrayList<Define.product>();
		listProduct.add(mData);
		if (mAdapter == null) {
			mAdapter = new ProductDetailAdapter(this, listProduct);
			mAdapter.setCallback(mProductDetailInterface);
			mListView.setAdapter(mAdapter);
			mListView.invalidate();
		} else {
			mAdapter.updateAdapter(listProduct);
		}

		if (4 == mData.status) {
			mBuyTextView.setText(getString(R.string.product_detail_text_buy));
			mBuyTextView.setBackgroundResource(R.drawable.shape_buy_round_cornor);
			mBuyTextView.setTextColor(getResources().getColor(R.color.color_white));
		} else if (6 != mData.status && 7 != mData.status && 8 >= mData.status) {
			mBuyTextView.setTextColor(getResources().getColor(R.color.color_white));
			mBuyTextView.setText(getString(R.string.product_detail_text_no_on_sale));
			mBuyTextView.setBackgroundResource(R.drawable.shape_sold_round_cornor);
		} else {
			mBuyTextView.setText(getString(R.string.product_detail_text_sold));
			mBuyTextView.setTextColor(getResources().getColor(R.color.color_white));
			mBuyTextView.setBackgroundResource(R.drawable.shape_sold_round_cornor);
		}
	}

	private void goToCustomer() {

		String userId = UserParser.getInstance().getUserId();
		// Without a user id, customer chat is not possible, so the user is sent to login. With an
		// id, the chat login uses the name "luxus_" plus that id.
		if (!TextUtils.isEmpty(userId)) {
			String userName = "luxus_" + UserParser.getInstance().getUserId();
			String psd = "CHAT_PASSWORD_PLACEHOLDER";
			// A failed chat login does nothing, so the user stays here. On success the product
			// goes to the customer page under "product".
			EMChatManager.getInstance().login(userName, psd, new EMCallBack() {// 回调
						@Override
						public void onSuccess() {
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("product", mData);
							StaticFunction
									.getPageHelper()
									.jumpPage(
											Define.KEY_PAGEID.PAGE_CUSTOMER_CENTER,
											data);
						}

						@Override
						public void onProgress(int progress, String status) {

						}
						@Override
						public void onError(int code, String message) {

						}

					});

		} else {
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_LOGIN_MAIN, null);
		}

	}

	/**
	 * Posting rather than fetching here lets RefreshDataTask call this off the main thread; the
	 * fetch starts in handleMessage.
	 */
	private void refreshData() {
		mHandler.sendEmptyMessage(0);
	}
}
