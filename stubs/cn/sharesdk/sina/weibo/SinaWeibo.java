// Stand-in for ShareSDK's SinaWeibo platform: showUser signs in the Weibo user that settings give.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * Settings, as system properties (default in brackets): weibo.user.id [1000000001], weibo.user.token
 * [weibo-token-&lt;id&gt;], weibo.user.name [weibo_user], weibo.user.gender [m], weibo.user.location [北京].
 */
public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }

    @Override
    public void showUser(String account) {
        String id = System.getProperty("weibo.user.id", "1000000001");
        String token = System.getProperty("weibo.user.token", "weibo-token-" + id);
        String name = System.getProperty("weibo.user.name", "weibo_user");
        String gender = System.getProperty("weibo.user.gender", "m");
        HashMap<String, Object> userInfo = new HashMap<String, Object>();
        userInfo.put("id", id);
        userInfo.put("screen_name", name);
        userInfo.put("gender", gender);
        userInfo.put("location", System.getProperty("weibo.user.location", "北京"));
        completeUser(id, token, name, gender, userInfo);
    }
}
