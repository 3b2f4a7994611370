// Stand-in for ShareSDK's ShareSDK entry point: hands out one Platform per name; no Mob server.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();

    // There is no Mob server to register the app with.
    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            platform = SinaWeibo.NAME.equals(name) ? new SinaWeibo() : new Platform(name);
            sPlatforms.put(name, platform);
        }
        return platform;
    }
}
