// Stand-in for the Easemob chat SDK's EMMessage: a text message with attributes, sent by the current user.
package com.easemob.chat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    private final String mFrom;
    private final String mTo;
    private final TextMessageBody mBody;
    private final long mMsgTime;
    private final Map<String, Object> mAttributes = new HashMap<String, Object>();

    private EMMessage(String from, String to, TextMessageBody body) {
        mFrom = from;
        mTo = to;
        mBody = body;
        mMsgTime = System.currentTimeMillis();
    }

    public static EMMessage createTxtSendMessage(String content, String toChatUsername) {
        return new EMMessage(EMChatManager.getInstance().getCurrentUser(), toChatUsername,
                new TextMessageBody(content));
    }

    public void setAttribute(String attribute, JSONObject value) {
        mAttributes.put(attribute, value);
    }

    public void setAttribute(String attribute, boolean value) {
        mAttributes.put(attribute, value);
    }

    // Null when the attribute is not set or is not a JSON object.
    public JSONObject getJSONObjectAttribute(String attribute) {
        Object value = mAttributes.get(attribute);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public TextMessageBody getBody() {
        return mBody;
    }

    public long getMsgTime() {
        return mMsgTime;
    }
}
