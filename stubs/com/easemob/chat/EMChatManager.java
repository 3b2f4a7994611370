// Stand-in for the Easemob chat SDK's EMChatManager: no chat server; keeps the conversations in memory.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.Hashtable;

/**
 * Login always succeeds, and the conversations and messages that pass through it are kept in memory.
 */
public class EMChatManager {
    private static EMChatManager sInstance;

    private final Hashtable<String, EMConversation> mConversations = new Hashtable<String, EMConversation>();
    private String mCurrentUser;

    public static synchronized EMChatManager getInstance() {
        if (sInstance == null) {
            sInstance = new EMChatManager();
        }
        return sInstance;
    }

    // There is no chat server to check the password against: the user becomes the current user.
    public void login(String userName, String password, EMCallBack callback) {
        mCurrentUser = userName;
        callback.onSuccess();
    }

    // There is no chat server to register with, and login accepts every user.
    public void createAccountOnServer(String userName, String password) {
    }

    public void sendMessage(EMMessage message) {
        getConversation(message.getTo()).addMessage(message);
    }

    public synchronized EMConversation getConversation(String userName) {
        EMConversation conversation = mConversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation(userName);
            mConversations.put(userName, conversation);
        }
        return conversation;
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return mConversations;
    }

    String getCurrentUser() {
        return mCurrentUser;
    }
}
