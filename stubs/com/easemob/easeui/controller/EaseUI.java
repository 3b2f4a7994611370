// Stand-in for EaseUI's EaseUI controller: holds the profile provider that the chat screens ask for users.
package com.easemob.easeui.controller;

import com.easemob.easeui.domain.EaseUser;

public class EaseUI {
    private static EaseUI sInstance;

    private EaseUserProfileProvider mUserProvider;

    public static synchronized EaseUI getInstance() {
        if (sInstance == null) {
            sInstance = new EaseUI();
        }
        return sInstance;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        mUserProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return mUserProvider;
    }

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
