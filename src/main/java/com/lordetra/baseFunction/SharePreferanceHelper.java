/*
 * Stores the access token and a qualification flag in one private SharedPreferences file, reached
 * through a lazily created instance. Each setter writes with commit, and each getter returns an
 * empty string or false when the key is absent.
 */
package com.lordetra.baseFunction;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferanceHelper {
	private static final String PREFERANCE_NAME = "lordetra_preferance";
	private static SharePreferanceHelper mInstance = null;

	private SharedPreferences mPreferences = null;

	private final String KEY_ACCESSTOKEN = "key_accesstoken";
	private final String KEY_GOT_QUALIFICATION = "key_qualifacation";

	private SharePreferanceHelper() {
		// The application context has to be available from GeneralHelper the first time
		// getInstance is called.
		mPreferences = GeneralHelper
				.getApplicationContext().getSharedPreferences(PREFERANCE_NAME,
						Context.MODE_PRIVATE);
	}

	public static SharePreferanceHelper getInstance() {
		if (mInstance == null) {
			mInstance = new SharePreferanceHelper();
		}
		return mInstance;
	}

	public void saveAccessToken(String accessToken) {
		// commit writes to disk before returning, so a getter called right afterwards sees the new
		// value.
		if (mPreferences != null) {
			mPreferences.edit().putString(KEY_ACCESSTOKEN, accessToken)
					.commit();
		}
	}

	public String getAccessToken() {
		String accessToken = "";

		if (mPreferences != null) {
			accessToken = mPreferences.getString(KEY_ACCESSTOKEN, "");
		}

		return accessToken;
	}

	public void setGotQualification(boolean bGot) {

		if (mPreferences != null) {
			mPreferences.edit().putBoolean(KEY_GOT_QUALIFICATION, bGot)
					.commit();
		}

	}

	public boolean getGotQualification() {
		boolean bGot = false;

		if (mPreferences != null) {
			bGot = mPreferences.getBoolean(KEY_GOT_QUALIFICATION, false);
		}

		return bGot;
	}

}
