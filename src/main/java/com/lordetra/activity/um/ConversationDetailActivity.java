package com.lordetra.activity.um;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.lordetra.application.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the messages of the conversation named by the "conversation_id" extra, oldest first, one
 * line each as sender and text.
 */
public class ConversationDetailActivity extends FragmentActivity {

    /**
     * Built once here, so messages that arrive later appear only when the page is created again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_detail);

        String conversationId = getIntent().getStringExtra("conversation_id");
        List<String> lines = new ArrayList<String>();
        // Each message becomes one line of the sender's id and its text body, in the order
        // getAllMessages returns them.
        for (EMMessage message : EMChatManager.getInstance().getConversation(conversationId).getAllMessages()) {
            lines.add(message.getFrom() + ": " + message.getBody().getMessage());
        }

        // The layout's only view is a list with the platform id android.R.id.list, since R.java
        // names no id for this layout.
        ListView listView = (ListView) findViewById(android.R.id.list);
        // simple_list_item_1 with text1 shows each string as a single line of text.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                android.R.id.text1, lines));
    }
}
