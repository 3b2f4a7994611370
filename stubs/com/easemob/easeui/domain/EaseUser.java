// Stand-in for EaseUI's EaseUser: a chat user's name, nickname and avatar URL.
package com.easemob.easeui.domain;

public class EaseUser {
    private final String mUsername;
    private String mNick;
    private String mAvatar;

    public EaseUser(String username) {
        mUsername = username;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getNick() {
        return mNick;
    }

    public void setNick(String nick) {
        mNick = nick;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }
}
