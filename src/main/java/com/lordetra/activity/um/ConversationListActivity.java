/*
 * Hosts the conversation list layout and reacts to the list fragment's selection callback by
 * opening ConversationDetailActivity with the chosen id. On Honeycomb and later the action bar
 * shows an up arrow, and pressing it finishes the activity.
 */
package com.lordetra.activity.um;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.lordetra.application.R;

public class ConversationListActivity extends FragmentActivity
        implements ConversationListFragment.Callbacks {

    private boolean mTwoPane;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	ActionBar bar = getActionBar();
        	// getActionBar returns null when the theme has no action bar, so the up arrow is only
        	// enabled when one exists.
        	if(bar!=null)
       		bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onItemSelected(String id) {
        // mTwoPane keeps its default false unless assigned, and then each selection starts the
        // detail activity with the id under the extra key conversation_id.
        if (!mTwoPane) {
            Intent detailIntent = new Intent(this, ConversationDetailActivity.class);
            detailIntent.putExtra("conversation_id", id);
            startActivity(detailIntent);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
