// Stand-in for ShareSDK's PlatformDb: the signed-in user of a platform.
package cn.sharesdk.framework;

public class PlatformDb {
    private String mUserId;
    private String mToken;
    private String mUserName;
    private String mUserGender;

    public String getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUserGender() {
        return mUserGender;
    }

    void setUser(String userId, String token, String userName, String userGender) {
        mUserId = userId;
        mToken = token;
        mUserName = userName;
        mUserGender = userGender;
    }
}
