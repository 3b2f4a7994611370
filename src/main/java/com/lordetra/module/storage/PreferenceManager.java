/*
 * Keeps app settings in one private SharedPreferences file, whose name comes from a string
 * resource, behind typed save and get calls for int, long, boolean, float and String values, plus
 * removal of a key. getInstance builds one shared instance from the first Context it receives and
 * returns that instance on every later call. Each save goes through the single editor made in the
 * constructor and commits synchronously. Each get returns the caller's default when the key is
 * absent.
 */
package com.lordetra.module.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordetra.application.R;

public class PreferenceManager {

	/**
	 * Stays null until the first getInstance call creates the shared instance.
	 */
	private static PreferenceManager sPreferenceManager = null;

	private SharedPreferences mPreferences = null;
	private SharedPreferences.Editor mPreferencesEditor = null;

	private String mSharePreferenceName = "";

	public PreferenceManager(Context context) {

		mSharePreferenceName = context.getString(R.string.PREFS_NAME);

		// MODE_PRIVATE keeps the file readable and writable only by this app.
		mPreferences = context.getSharedPreferences(mSharePreferenceName, Context.MODE_PRIVATE);
		// One editor is reused for every write below instead of calling edit() per save.
		mPreferencesEditor = mPreferences.edit();
	}

	/**
	 * Only the first call's context is used; getInstance(a) followed by getInstance(b) returns the
	 * object built from a both times.
	 */
	public static PreferenceManager getInstance(Context context) {
		if (sPreferenceManager == null) {
			sPreferenceManager = new PreferenceManager(context);
		}

		return sPreferenceManager;
	}

	public void saveIntValue(String key, int value) {
		if (mPreferencesEditor != null) {
			// commit() writes to disk before returning, so a read right after sees the value; its
			// boolean result is discarded.
			mPreferencesEditor.putInt(key, value).commit();
		}
	}

	public int getIntValue(String key, int defaultValue) {
		int result = defaultValue;
		if (mPreferences != null) {
			// SharedPreferences throws ClassCastException if this key was stored as another type,
			// so each key must keep one type.
			result = mPreferences.getInt(key, defaultValue);
		}
		return result;
	}

	public void saveLongValue(String key, long value) {
		if (mPreferencesEditor != null) {
			mPreferencesEditor.putLong(key, value).commit();
		}
	}

	public long getLongValue(String key, long defaultValue) {
		long result = defaultValue;
		if (mPreferences != null) {
			result = mPreferences.getLong(key, defaultValue);
		}
		return result;
	}

	public void saveBooleanValue(String key, boolean value) {
		if (mPreferencesEditor != null) {
			mPreferencesEditor.putBoolean(key, value).commit();
		}
	}

	public boolean getBooleanValue(String key, boolean defaultValue) {
		boolean result = defaultValue;
		if (mPreferences != null) {
			result = mPreferences.getBoolean(key, defaultValue);
		}
		return result;
	}

	public void saveFloatValue(String key, float value) {
		if (mPreferencesEditor != null) {
			mPreferencesEditor.putFloat(key, value).commit();
		}
	}

	public float getFloatValue(String key, float defaultValue) {
		float result = defaultValue;
		if (mPreferences != null) {
			result = mPreferences.getFloat(key, defaultValue);
		}
		return result;
	}

	public void saveStringValue(String key, String value) {
		if (mPreferencesEditor != null) {
			mPreferencesEditor.putString(key, value).commit();
		}
	}

	public String getStringValue(String key, String defaultValue) {
		String result = defaultValue;
		if (mPreferences != null) {
			result = mPreferences.getString(key, defaultValue);
		}
		return result;
	}

	public void delStringValue(String key) {
		if (mPreferencesEditor != null) {
			// remove deletes the key whatever type it was stored under; a missing key leaves the
			// file unchanged.
			mPreferencesEditor.remove(key).commit();
		}
	}
}
