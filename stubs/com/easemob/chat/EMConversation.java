// Stand-in for the Easemob chat SDK's EMConversation: the messages exchanged with one user.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMConversation {
    private final String mUserName;
    private final List<EMMessage> mMessages = Collections.synchronizedList(new ArrayList<EMMessage>());

    EMConversation(String userName) {
        mUserName = userName;
    }

    public String getUserName() {
        return mUserName;
    }

    public List<EMMessage> getAllMessages() {
        return mMessages;
    }

    public EMMessage getLastMessage() {
        synchronized (mMessages) {
            return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
        }
    }

    void addMessage(EMMessage message) {
        mMessages.add(message);
    }
}
