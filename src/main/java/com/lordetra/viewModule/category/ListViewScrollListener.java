/*
 * Hides a floating button while a list scrolls and shows it once scrolling stops beyond the first
 * page. onScrollStateChanged sets mIsScrolling, and onScroll reads it and records the first
 * visible position. When scrolling stops, the idle branch decides visibility from that recorded
 * position.
 */
package com.lordetra.viewModule.category;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

public class ListViewScrollListener implements AbsListView.OnScrollListener {
    private final ImageView mFloatingActionButton;
    private boolean mIsScrolling;
    private int mPrevPosition;
    private int mPrevTop;
    private boolean mUpdated;
    private int mVisibleItemCount;

    private static final int DIRECTION_CHANGE_THRESHOLD = 1;

    public ListViewScrollListener(ImageView floatingActionButton, int onePageItemCount) {
        mFloatingActionButton = floatingActionButton;
        // Items per page; the button shows only when the first visible index is strictly greater
        // than this. Example: with 10, index 11 shows it and index 10 hides it.
        mVisibleItemCount=onePageItemCount;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        final View topChild = view.getChildAt(0);
        // With no child views the top is taken as 0.
        final int firstViewTop = topChild != null ? topChild.getTop() : 0;
        final boolean isSignificantDelta;
        if (mPrevPosition == firstVisibleItem) {
            final int topDelta = mPrevTop - firstViewTop;
            if (firstViewTop < mPrevTop) {
            }
            isSignificantDelta = Math.abs(topDelta) > DIRECTION_CHANGE_THRESHOLD;
        } else {
            isSignificantDelta = firstVisibleItem > mPrevPosition;
        }

        if (mIsScrolling) {
            mFloatingActionButton.setVisibility(View.INVISIBLE);
        } else if (firstVisibleItem > mVisibleItemCount) {
                mFloatingActionButton.setVisibility(View.VISIBLE);
        } else {
                mFloatingActionButton.setVisibility(View.INVISIBLE);
        }
        mPrevPosition = firstVisibleItem;
        mPrevTop = firstViewTop;
        mUpdated = true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any non-idle state, a touch scroll or a fling, hides the button at once.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mFloatingActionButton.setVisibility(View.INVISIBLE);
            mIsScrolling = true;
            return;
        }
        mIsScrolling = false;
        // Uses the position saved by the latest onScroll call, since this callback gets no
        // position.
        if (mPrevPosition > mVisibleItemCount) {
                mFloatingActionButton.setVisibility(View.VISIBLE);
        } else {
                mFloatingActionButton.setVisibility(View.INVISIBLE);
        }
    }
}
