/*
 * A synchronized process-wide key/value store for objects such as the UI Handler and the
 * PageHelper. init must run before any put is stored; after uninit, puts are dropped and gets
 * return null until init runs again.
 */
package com.lordetra.baseFunction;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class StaticFunction {
	private static Map<String, Object> sObjs = null;

	public synchronized static void init() {
		if (sObjs == null) {
			sObjs = new HashMap<String, Object>();
		}
	}

	public synchronized static void uninit() {
		if (sObjs != null) {
			sObjs.clear();
			sObjs = null;
		}
	}

	public synchronized static void putObj(String key, Object value) {
		// Null and blank keys are ignored. A null value deletes the key instead of storing null.
		if (sObjs == null || key == null || key.trim().length() == 0) {
			return;
		}
		if (value != null) {
			sObjs.put(key, value);
		} else {
			sObjs.remove(key);
		}
	}

	public synchronized static <T> T getObj(String key) {
		if (sObjs == null || key == null || key.trim().length() == 0) {
			return null;
		}

		// The cast is unchecked, so a wrong type only fails when the caller assigns the result.
		return (T) sObjs.get(key);
	}

	public synchronized static void putHandler(Handler handler) {
		putObj(Define.KEY_STATICTYPE.KEY_UI_HANDLER, handler);
	}

	public synchronized static void putPageHelper(PageHelper helper) {
		putObj(Define.KEY_STATICTYPE.KEY_PAGEHELPER, helper);
	}

	public synchronized static Handler getHandler() {
		return (Handler) getObj(Define.KEY_STATICTYPE.KEY_UI_HANDLER);
	}

	public synchronized static PageHelper getPageHelper() {
		return (PageHelper) getObj(Define.KEY_STATICTYPE.KEY_PAGEHELPER);
	}

}
