// Stand-in for ShareSDK's Platform: a share target by name, with its signed-in user and share content.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * No platform service is reached; only SinaWeibo signs a user in (from settings, see SinaWeibo).
 */
public class Platform {
    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_USER_INFOR = 8;

    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;

    protected Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    // This platform has no sign-in here, so the request fails.
    public void showUser(String account) {
        if (mListener != null) {
            mListener.onError(this, ACTION_USER_INFOR, new Throwable(mName + " has no user sign-in"));
        }
    }

    // Keeps the signed-in user and reports it with the platform's user info.
    protected void completeUser(String userId, String token, String userName, String userGender,
            HashMap<String, Object> userInfo) {
        mDb.setUser(userId, token, userName, userGender);
        if (mListener != null) {
            mListener.onComplete(this, ACTION_USER_INFOR, userInfo);
        }
    }

    public static class ShareParams {
        private final HashMap<String, Object> mParams = new HashMap<String, Object>();

        public void set(String key, Object value) {
            mParams.put(key, value);
        }

        public void setTitle(String title) {
            set("title", title);
        }

        public void setText(String text) {
            set("text", text);
        }

        public void setImageUrl(String imageUrl) {
            set("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            set("url", url);
        }

        public void setShareType(int shareType) {
            set("shareType", shareType);
        }

        public HashMap<String, Object> toMap() {
            return new HashMap<String, Object>(mParams);
        }
    }
}
