// Stand-in for Umeng analytics' MobclickAgent: does nothing, as there is no analytics service.
package com.umeng.analytics;

import android.content.Context;

/**
 * Records nothing, unlike Umeng's agent.
 */
public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
