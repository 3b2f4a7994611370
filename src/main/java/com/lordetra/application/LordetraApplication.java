package com.lordetra.application;

import android.app.Application;

import com.lordetra.baseFunction.GeneralHelper;

/**
 * 应用入口: sets up the app-wide helpers before the first page opens.
 */
public class LordetraApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any activity is created, so the helpers are ready for the first page.
		GeneralHelper.init(getApplicationContext());
	}
}
