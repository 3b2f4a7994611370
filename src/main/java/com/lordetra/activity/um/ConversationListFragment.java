package com.lordetra.activity.um;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the ids of the chat client's conversations; a tap hands the id to the host activity,
 * which must implement Callbacks.
 */
public class ConversationListFragment extends ListFragment {

    /**
     * Implemented by the host activity to open the chosen conversation.
     */
    public interface Callbacks {
        void onItemSelected(String id);
    }

    /**
     * Holds the same ids in the same order as the adapter's rows, so a click position indexes it
     * directly.
     */
    private List<String> mConversationIds = new ArrayList<String>();

    /**
     * Reads the conversations again each time the list shows, so one started meanwhile appears on
     * return.
     */
    @Override
    public void onResume() {
        super.onResume();
        mConversationIds = new ArrayList<String>(EMChatManager.getInstance().getAllConversations().keySet());
        // A new adapter over the new list on each resume, so the rows and mConversationIds always
        // match.
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                android.R.id.text1, mConversationIds));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The host must implement Callbacks, or the cast below throws ClassCastException on the
        // first tap.
        super.onListItemClick(listView, view, position, id);
        ((Callbacks) getActivity()).onItemSelected(mConversationIds.get(position));
    }
}
