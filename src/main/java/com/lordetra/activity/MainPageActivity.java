/*
 * Runs the app's main screen: it inflates and rescales the layout, starts push registration, and
 * maps a five-tab RadioGroup onto fragments that are created on first use and swapped into one
 * container. The ints mLastIndex and mCurrentIndex hold radio-button ids. When the message or mine
 * tab is tapped without a user id, the previous tab is re-checked and the login page opens.
 * onResume then reads the pair to decide which tab to restore. Home and appraise fragments get a
 * callback that opens a category-selector overlay, gated by login and a cached or fetched
 * qualification. Back first hides that overlay.
 */
package com.lordetra.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.baidu.android.pushservice.PushManager;
import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.InterfaceDefine;
import com.lordetra.baseFunction.MessageHelper;
import com.lordetra.baseFunction.ParserHelper;
import com.lordetra.baseFunction.ScreenAdapterHelper;
import com.lordetra.baseFunction.SharePreferanceHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.baseFunction.ValidateParser;
import com.lordetra.baseView.CategorySelectorView;
import com.lordetra.business.entity.SaleOrderParser;
import com.lordetra.business.entity.UserParser;
import com.lordetra.fragment.mainPage.AppraiseFragment;
import com.lordetra.fragment.mainPage.CategoryFragment;
import com.lordetra.fragment.mainPage.HomeFragment;
import com.lordetra.fragment.mainPage.MessageFragment;
import com.lordetra.fragment.mainPage.MineFragment;

/**
 * 主页面
 */
public class MainPageActivity extends BaseFragmentActivity {

	/**
	 * Inflated once in onCreate and passed through ScreenAdapterHelper before being set as the
	 * content view.
	 */
	private View mRootView;
	/**
	 * Overlay that showAuthenticationSelectView makes visible; onBackPressed hides it before the
	 * activity handles back.
	 */
	private CategorySelectorView mCategorySelectorView;
	
	//底部tab
	private RadioGroup mRgTab;
	/**
	 * Each tab fragment is built on its first selection and reused for the rest of the activity's
	 * life; only home is built eagerly in initView.
	 */
	private HomeFragment mHomeFragment;
	private CategoryFragment mCategoryFragment;
	private AppraiseFragment mAppraiseFragment;
	private MessageFragment mMessageFragment;
	private MineFragment mMineFragment;
	/**
	 * Both hold radio-button ids, not positions, and stay 0 until initView runs. They are equal
	 * when the shown tab matches the checked one. They differ while a login redirect is pending,
	 * for example mLastIndex = home and mCurrentIndex = message.
	 */
	private int mLastIndex = 0;
	private int mCurrentIndex = 0;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(this).inflate(R.layout.activity_mainpage, null);
		ScreenAdapterHelper.getInstance(this).deepRelayout(mRootView);
		setContentView(mRootView);
		initView(this);
		
        // Push: 以apikey的方式登录
        PushManager.startWork(getApplicationContext(),
                0, 
                "YOUR_BAIDU_PUSH_API_KEY");
	}
	
	@Override
	public void onBackPressed() {
		// isShown is true only if the overlay and all its ancestors are visible.
		if (mCategorySelectorView.isShown()) {
			mCategorySelectorView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	private void initView(Context context) {
		//选择类目view
		mCategorySelectorView = (CategorySelectorView) findViewById(R.id.activity_main_view_categoryselector);
		
		//首页Fragment
		mLastIndex = R.id.activity_main_rb_home;
		// Starting with both values equal lets the first message or mine tap pass its guard.
		mCurrentIndex = R.id.activity_main_rb_home;
		mHomeFragment = new HomeFragment();
		// The callback field is assigned during construction, so it is already non-null here.
		mHomeFragment.setCategoryCallback(mShowCategoryView);
		showFragment(mHomeFragment);

		mRgTab = (RadioGroup) findViewById(R.id.activity_main_rg_tab);
		mRgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.activity_main_rb_home:
					mLastIndex = R.id.activity_main_rb_home;
					mCurrentIndex = R.id.activity_main_rb_home;
					if(mHomeFragment == null) {
						mHomeFragment = new HomeFragment();
					}
					mHomeFragment.setCategoryCallback(mShowCategoryView);
					showFragment(mHomeFragment);
					break;
				case R.id.activity_main_rb_category:					
					mLastIndex = R.id.activity_main_rb_category;
					mCurrentIndex = R.id.activity_main_rb_category;
					if(mCategoryFragment == null) {
						mCategoryFragment = new CategoryFragment();
					}
					showFragment(mCategoryFragment);
					break;
				case R.id.activity_main_rb_appraise:
					mLastIndex = R.id.activity_main_rb_appraise;
					mCurrentIndex = R.id.activity_main_rb_appraise;
					if(mAppraiseFragment == null) {
						mAppraiseFragment = new AppraiseFragment();
					}
					mAppraiseFragment.setCategoryCallback(mShowCategoryView);
					showFragment(mAppraiseFragment);
					break;
				case R.id.activity_main_rb_message:
					/*
					 * 解决当登录成功后恢复之前界面
					 */
					if(mLastIndex == mCurrentIndex) {
						mCurrentIndex = R.id.activity_main_rb_message;
						String userId = UserParser.getInstance().getUserId();
						if(TextUtils.isEmpty(userId)) {
							mRgTab.check(mLastIndex);
							mCurrentIndex = R.id.activity_main_rb_message;
							StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_LOGIN_MAIN, null);
						} else {
							// mLastIndex moves only once a user id is present, so both ids now
							// agree on this tab.
							mLastIndex = R.id.activity_main_rb_message;
							if(mMessageFragment == null) {
								mMessageFragment = new MessageFragment();
							}
							showFragment(mMessageFragment);
						}
					}
					break;
				case R.id.activity_main_rb_mine:
					/*
					 * 解决当登录成功后恢复之前界面
					 */
					if(mLastIndex == mCurrentIndex) {
						mCurrentIndex = R.id.activity_main_rb_mine;
						String userId = UserParser.getInstance().getUserId();
						if(TextUtils.isEmpty(userId)) {
							// Same redirect sequence as the message tab: re-check the old tab,
							// re-mark mine as pending, then open the login page.
							mRgTab.check(mLastIndex);
							mCurrentIndex = R.id.activity_main_rb_mine;
							StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_LOGIN_MAIN, null);
						} else {
							mLastIndex = R.id.activity_main_rb_mine;
							if(mMineFragment == null) {
								mMineFragment = new MineFragment();
							}
							showFragment(mMineFragment);
						}
					}
					break;
				default:
					break;
				}
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		String userId = UserParser.getInstance().getUserId();
		// A set upload flag forces the mine tab. Setting both ids first means the re-entered
		// listener passes its guard and, if logged in, shows MineFragment. Nothing happens if mine
		// is already current.
		if(SaleOrderParser.getInstance().getUploadFlag()) {
			if(mCurrentIndex != R.id.activity_main_rb_mine) {
				mCurrentIndex = R.id.activity_main_rb_mine;
				mLastIndex = mCurrentIndex;
				mRgTab.check(R.id.activity_main_rb_mine);
			}
		} else if (mLastIndex == mCurrentIndex) {
			// Without a user id, a current message or mine tab falls back to home. Checking home
			// runs the listener, which also sets mLastIndex to home.
			if(TextUtils.isEmpty(userId)) {
				if(R.id.activity_main_rb_message != mCurrentIndex &&
						R.id.activity_main_rb_mine != mCurrentIndex) {
					mRgTab.check(mCurrentIndex);
				} else {
					mCurrentIndex = R.id.activity_main_rb_home;
					mRgTab.check(R.id.activity_main_rb_home);
				}
			} else {
				mRgTab.check(mCurrentIndex);
			}
		} else {
			// A pending redirect is resolved here. If login was abandoned (no user id), the old
			// tab comes back. Otherwise both ids become the pending tab, and checking it lets the
			// listener show that fragment. For example, with current = message and a user now
			// present, the message fragment appears.
			if(TextUtils.isEmpty(userId)) {
				mCurrentIndex = mLastIndex;
				mRgTab.check(mLastIndex);
			} else {
				mLastIndex = mCurrentIndex;
				mRgTab.check(mCurrentIndex);
			}
		}
		super.onResume();
	}
	
	/*
	 * 显示Tab的Fragment: RadioGroup.check 会多次回调同一个Tab, 而 support-v4 r7 的 replace 会把已显示的
	 * Fragment 移除后不再放回容器, 所以已显示的 Fragment 不再替换
	 */
	private void showFragment(Fragment fragment) {
		// Flushes earlier asynchronous commits so isAdded reflects them; without this, two quick
		// calls could both see the fragment as not added.
		getSupportFragmentManager().executePendingTransactions();
		if (!fragment.isAdded()) {
			// replace removes whatever fragment is in the container, so one tab fragment is
			// attached at a time; commit itself is still asynchronous.
			getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content, fragment).commit();
		}
	}

	/*
	 * 显示选择认证信息页面
	 */
	private void showAuthenticationSelectView() {
		mCategorySelectorView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Three outcomes: no user id opens the login page; a qualification flag stored in shared
	 * preferences shows the overlay at once; otherwise a validation request is sent, and
	 * mParserCallback answers it.
	 */
	private InterfaceDefine.CategorySelectorShowCallback mShowCategoryView = new InterfaceDefine.CategorySelectorShowCallback() {
		
		@Override
		public void showCategorySelectorView() {
			String userId = UserParser.getInstance().getUserId();
			if(TextUtils.isEmpty(userId)) {
				StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_LOGIN_MAIN, null);
			} else {
				if(SharePreferanceHelper.getInstance().getGotQualification()) {
					showAuthenticationSelectView();
				} else {
					ParserHelper.getParserHelper().requestValidateCheck(mParserCallback);
				}
			}			
		}
	};
	
	/**
	 * Only STATE_SUCCESS and STATE_ERROR are handled; any other code does nothing.
	 */
	private InterfaceDefine.ParserCallback mParserCallback = new InterfaceDefine.ParserCallback() {
		
		@Override
		public void callback(int error) {
			switch(error) {
			case Define.STATE_SUCCESS:
				// Stored before the message check, so later taps skip both the request and the
				// popup and go straight to the overlay.
				SharePreferanceHelper.getInstance().setGotQualification(true);
				String strMessage = ValidateParser.getInstance().getErrorMessage();
				if (TextUtils.isEmpty(strMessage)) {
                    showAuthenticationSelectView();
				} else {
                    // A non-empty message produces a popup: the first button opens the overlay,
                    // and the second just closes the popup with no action.
                    MessageHelper.getInstance().showPopup(MainPageActivity.this, "",
                            getString(R.string.message_got_zige)
                            , getString(R.string.message_btn_authenticate_now)
                            , getString(R.string.message_btn_authenticate_later)
                            , new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    showAuthenticationSelectView();
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            });
				}
				break;
				
			case Define.STATE_ERROR:
				MessageHelper.getInstance().showPopup(MainPageActivity.this, "",
                        getString(R.string.message_autentication_num_full), null);
				break;
			}
		}
	};
}
