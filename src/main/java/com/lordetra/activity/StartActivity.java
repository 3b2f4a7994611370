/*
 * Entry screen that decides where the app goes first: the welcome page when the first-in
 * preference flag is true or has never been set, otherwise the home page. On the home path a
 * non-empty stored access token is paired with the logged-in account from the local database and
 * given to UserParser before the jump, so home opens with the user info already set. BrandParser
 * is cleared on every start.
 */
package com.lordetra.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.lordetra.application.R;
import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.Define.AccountInfo;
import com.lordetra.baseFunction.SharePreferanceHelper;
import com.lordetra.baseFunction.StaticFunction;
import com.lordetra.business.entity.BrandParser;
import com.lordetra.business.entity.UserParser;
import com.lordetra.database.NormalDatabase;
import com.lordetra.module.storage.PreferenceManager;

/**
 * 启动页 StartActivity.java
 */
public class StartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		String strKey = getString(R.string.firstin_flag);
		// Defaults to true, so a fresh install with no stored flag goes to the welcome page.
		boolean bIsFirstIn = PreferenceManager.getInstance(this).getBooleanValue(strKey, true);

		BrandParser.getInstance().clear();
		if (bIsFirstIn) {
			StaticFunction.getPageHelper()
					.jumpPage(Define.KEY_PAGEID.PAGE_WELCOME, null);
		} else {
			String token = SharePreferanceHelper.getInstance()
					.getAccessToken();
			if (!TextUtils.isEmpty(token)) {
				AccountInfo account = NormalDatabase.getInstance(this)
						.getLoginedAccountInfo();
				UserParser.getInstance().setUserInfo(account, token);
			}
			StaticFunction.getPageHelper().jumpPage(
					Define.KEY_PAGEID.PAGE_HOME, null);
		}
		// Runs after either jump, handing this start page to the page helper to finish with a null
		// page id.
		StaticFunction.getPageHelper().finishPage(null);
	}
}
