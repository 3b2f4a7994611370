/*
 * Tests the conversation list on its own. The test clears the chat SDK's conversations, logs in
 * and sends one text message, which gives exactly one conversation. It then checks that the list
 * shows it, that tapping it opens the detail page with the message, and that the Home menu item
 * finishes the list page.
 */
package com.lordetra.activity.um;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.lordetra.AppTestCase;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** ConversationListActivity, started directly: the chat's conversations, one conversation's messages, and up. */
public class ConversationListTest extends AppTestCase {

    @Test
    public void listsConversationsOpensOneAndUpCloses() {
        EMChatManager chat = EMChatManager.getInstance();
        // Clearing first keeps the list at exactly the one conversation this test creates.
        chat.getAllConversations().clear();
        // The callbacks do nothing; the test goes on without waiting for them.
        chat.login("luxus_1", "", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // Sending to test2 creates the conversation that the list is expected to show.
        chat.sendMessage(EMMessage.createTxtSendMessage("这只包还在吗？", "test2"));

        ConversationListActivity page = start(ConversationListActivity.class);
        ListView list = (ListView) page.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list).contains("test2"));

        shadowOf(list).performItemClick(0);
        Activity detail = nextPage();
        assertTrue(detail instanceof ConversationDetailActivity);
        // The detail row shows the sender's id, a colon and the text.
        assertTrue(texts(detail.findViewById(android.R.id.list)).contains("luxus_1: 这只包还在吗？"));

        // The Home item is handled, which returns true, and it closes the list page.
        assertTrue(page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(page.isFinishing());
    }
}
