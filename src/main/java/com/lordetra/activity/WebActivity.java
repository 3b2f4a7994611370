/*
 * Hosts a JavaScript-enabled WebView that shows the page whose title and URL the page helper
 * stores for the web page ID, and keeps its own back history instead of the WebView's.
 * shouldOverrideUrlLoading loads every http link itself, records it in mLoadUrlList and picks the
 * title bar layout from the URL prefix. onPageFinished records each finished URL in mUrlList.
 * onBackPressed walks both lists back and reloads the earlier page through
 * shouldOverrideUrlLoading, so the title bar follows it. The title bar's right-hand text calls a
 * JavaScript function in the page, chosen by mRightClickType.
 */
package com.lordetra.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseView.TitleView;

import java.util.ArrayList;
import java.util.Map;

public class WebActivity extends BaseActivity {
    private WebView mWebView;
    private WebChromeClient mWebChromeClient;
    private WebViewClient mWebViewClient;
    private TitleView mTitleView;
    private View mRootView;
    private final int TYPE_ADD = 1;
    private final int TYPE_SAVE = 2;
    /**
     * Holds TYPE_ADD or TYPE_SAVE once an address-list or add-address URL is requested; -1 means
     * the right-hand text has no action.
     */
    private int mRightClickType = -1;
    private String mTitle = "";
    // 保存到栈的URL
    private ArrayList<String> mUrlList = null;
    // 用于验证每次Load得URL是否是相同的
    private ArrayList<String> mLoadUrlList = new ArrayList<>();
    /**
     * The first URL, loaded directly in onCreate, so it is never in mLoadUrlList; back navigation
     * falls back to it when the history empties.
     */
    private String mOriginalUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mRootView = LayoutInflater.from(this).inflate(R.layout.activity_web, null);
        ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
        setContentView(mRootView);
        // init must run after setContentView because it looks up the WebView and title bar with
        // findViewById.
        init();
        // 获取传值信息
        Map<String, Object> mapInfo = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_WEB);
        if (null != mapInfo) {
            String title = (String) mapInfo.get("title");
            if (!TextUtils.isEmpty(title) && null != mTitleView) {
                mTitleView.setTitle(title);
            }
            String url = (String) mapInfo.get("url");
            mOriginalUrl = url;
            // Loaded with loadUrl rather than through the client, so it does not go into
            // mLoadUrlList and the title bar keeps its default back style.
            mWebView.loadUrl(url);
        }
	}

    @Override
    public void onBackPressed() {
        // With one recorded page or none, back leaves the web page.
        if (null != mUrlList && 1 < mUrlList.size()) {
            int size = mUrlList.size();
            mUrlList.remove(size - 1);
            size = mLoadUrlList.size();
            if (size > 0) {
                mLoadUrlList.remove(size - 1);
            }
            size = mUrlList.size();
            size = mLoadUrlList.size();
            // Each page is loaded again as a tapped link is, so it is recorded as the last request
            // and the title's right-hand action follows its address.
            if (size <= 0) {
                mUrlList.clear();
                mWebViewClient.shouldOverrideUrlLoading(mWebView, mOriginalUrl);
            } else {
                String tempUrl = mLoadUrlList.get(size - 1);
                // Drops finished pages that were not requested via shouldOverrideUrlLoading, so
                // the history lines up with the last requested URL; if none matches, the list
                // empties and the original URL is used.
                while (mUrlList.size() > 0 && !mUrlList.get(mUrlList.size() - 1).equals(tempUrl)) {
                    mUrlList.remove(mUrlList.size() - 1);
                }
                mLoadUrlList.remove(size - 1);
                if (mUrlList.size() <= 0) {
                    mWebViewClient.shouldOverrideUrlLoading(mWebView, mOriginalUrl);
                } else {
                    // The top entry is removed because reloading tempUrl adds it back in
                    // onPageFinished. For example, with mUrlList [A,B,C] and mLoadUrlList [B,C],
                    // back leaves [A,B] and [B], pops B from both, then reloads B: the lists
                    // become [A,B] and [B].
                    mUrlList.remove(mUrlList.size() - 1);
                    mWebViewClient.shouldOverrideUrlLoading(mWebView, tempUrl);
                }
            }
        } else {
            StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_WEB);
        }
    }

	private void init() {
		mWebView = (WebView) findViewById(R.id.activity_web_webview);
        mTitleView = (TitleView) findViewById(R.id.activity_web_titleview);
        // 设置标题栏显示样式
        mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
        // 设置默认标题
        mTitleView.setTitle(getString(R.string.web_title_promise));
        mTitleView.setCallback(mCallback);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

        // 单列布局显示
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 和setLoadWithOverviewMode(true) 一起解决网页自适应问题
        webSettings.setUseWideViewPort(true);
        // 是否使用overview mode 模式加载页面
        webSettings.setLoadWithOverviewMode(true);
        
        DisplayMetrics metrics = new DisplayMetrics();
        // 调用getMetrics(DisplayMetrics outMetrics)用于得到一个通用的显示度量，适用于广泛的应用程序
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        // Only low, medium and high densities set a default zoom; other densities keep the WebView
        // default.
        switch (density) {
            case DisplayMetrics.DENSITY_LOW: // 低密度屏
                mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;
            case DisplayMetrics.DENSITY_MEDIUM: // 中密度屏（默认）
                mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
            case DisplayMetrics.DENSITY_HIGH: // 高密度屏
                mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
        }
        // 去除内边距
        mWebView.setPadding(0,0,0,0);

        mWebViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The title is applied only when the WebView already reports a non-empty one;
                // onReceivedTitle updates it later.
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    mTitle = title;
                    mTitleView.setTitle(mTitle);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 加载网页
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    mLoadUrlList.add(url);
                    view.loadUrl(url);
                    // The prefix checks run in order, so a URL matching an earlier prefix never
                    // reaches a later one. mRightClickType is set only by the first two branches.
                    if (url.startsWith("http://m.shop.example/addAddress")) {
                        mRightClickType = TYPE_SAVE;
                        mTitleView.setTitleType(Define.TitleType.TYPE_LEFT_IMAGE_RIGHT_TEXT);
                        mTitleView.setTitle(mTitle, R.drawable.mine_img_leftarrow, "保存");
                    } else if (url.startsWith("http://m.shop.example/addressList")) {
                        mRightClickType = TYPE_ADD;
                        mTitleView.setTitleType(Define.TitleType.TYPE_LEFT_IMAGE_RIGHT_TEXT);
                        mTitleView.setTitle(mTitle, R.drawable.mine_img_leftarrow, "添加");
                    } else if (url.startsWith("http://m.shop.example:8080")) {
                        mTitleView.setTitleType(Define.TitleType.TYPE_TWO_IMAGE);
                        mTitleView.setTitle(mTitle, R.drawable.mine_img_leftarrow, R.drawable.photo_img_close);
                    } else {
                        mTitleView.setTitleType(Define.TitleType.TYPE_BACK);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // URLs containing index.html are never recorded in the back history.
                if (url.contains("index.html")) {
                    return;
                }
                if (null == mUrlList) {
                    mUrlList = new ArrayList<>();
                }
                // 判断是否和最后一条数据的链接一致，如果一致则直接跳过
                int count = mUrlList.size();
                if (count > 0 && mUrlList.get(count - 1).equals(url)) {
                    return;
                }
                // When the finished URL is not the last requested one, it replaces the top entry
                // instead of being pushed on top of it.
                if (count > 0 && mLoadUrlList.size() > 0
                        && !mLoadUrlList.get(mLoadUrlList.size() - 1).equals(url)) {
                    mUrlList.remove(count - 1);
                }
                mUrlList.add(url);
            }
        };
        mWebView.setWebViewClient(mWebViewClient);
        mWebChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // mTitle is kept so shouldOverrideUrlLoading can redraw the title bar with the
                // current page title.
                mTitle = title;
                if (null != mTitleView) {
                    mTitleView.setTitle(title);
                }
            }
        };
        mWebView.setWebChromeClient(mWebChromeClient);
        // Scales the page to the screen width; see getScale.
        mWebView.setInitialScale(getScale());
	}

	private InterfaceDefine.TitleViewInterface mCallback = new InterfaceDefine.TitleViewInterface() {
        @Override
		public void clickRightText() {
			// These calls only work because init enabled JavaScript, and they do nothing unless
			// the loaded page defines the named functions.
			if (TYPE_ADD == mRightClickType) {
                if (null != mWebView) {
                    mWebView.loadUrl("javascript:luxuShopFun.gotoAddress()");
                }
            } else if (TYPE_SAVE == mRightClickType) {
                if (null != mWebView) {
                    mWebView.loadUrl("javascript:luxuShopFun.PreseAddress()");
                }
            }
		}
		
		@Override
		public void clickRightImage() {
			StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_WEB);
		}
		
		@Override
		public void clickLeftText() {
		}
		
		@Override
		public void clickLeftImage() {
			// 与物理返回键相同
			onBackPressed();
		}
	};

	/**
	 * Returns the screen width as a percentage of 1080 pixels, truncated; a 720-pixel-wide screen
	 * gives 720 / 1080 * 100 = 66, and a 1080-pixel screen gives 100.
	 */
	private int getScale() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int x = display.getWidth();
        Double val = new Double(x) / new Double(1080);
        val = val * 100d;
        return val.intValue();
    }
}
