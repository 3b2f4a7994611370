// Stand-in for Baidu push's PushManager: does nothing, as there is no push service.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
