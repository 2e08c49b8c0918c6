/*
 * Extends ListView with pull-to-refresh and load-more, each guarded by a flag. A touch that starts
 * with the list at its top and ends more than 60dp lower calls the refresh listener, and no other
 * refresh starts until onRefreshComplete. A scroll that comes to rest with the last row showing
 * calls the load-more listener, and no other load starts until setFooterState. The list installs
 * its own scroll listener and forwards events to the one a caller sets.
 */
package com.galvovex.pingxiang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The news list: pulling down from the top refreshes, stopping at the last row loads more; the
 * footer shows the load-more state.
 */
public class ListViewOfNews extends ListView {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnScrollListener scrollListener;
    private final TextView footer;
    /**
     * Set by startRefresh and cleared only by onRefreshComplete; while it is true, neither a pull
     * nor load-more fires.
     */
    private boolean refreshing;
    /**
     * Set when load-more fires and cleared only by setFooterState, so each load must end with that
     * call before the next load can start.
     */
    private boolean loadingMore;
    /**
     * Switched off when a caller passes false to setFooterState.
     */
    private boolean canLoadMore = true;
    /**
     * Y of the ACTION_DOWN when the list was at its top, or -1 when this touch cannot start a
     * pull.
     */
    private float downY = -1;
    /** The gesture that just ended was a pull down, so its scroll end does not load more. */
    private boolean pulled;

    public ListViewOfNews(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        // A height of 0 keeps the footer invisible until setFooterState gives it one.
        footer.setHeight(0);
        // Added as a footer that cannot be selected or clicked.
        addFooterView(footer, null, false);
        // Installed through super so the override below cannot replace it; a caller's listener is
        // stored and called after the internal check.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes header and footer rows, so the count test needs at least one
                // real row, and reaching getCount()-1 means the footer is on screen. For example,
                // with no headers, 10 rows plus the footer give a count of 11, so position 10 must
                // be visible.
                if (scrollState == SCROLL_STATE_IDLE && !pulled && canLoadMore && !loadingMore && !refreshing
                        && loadMoreListener != null && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                        && getLastVisiblePosition() >= getCount() - 1) {
                    loadingMore = true;
                    footer.setText(com.galvovex.pingxiang.R.string.sub_loading_more);
                    loadMoreListener.onLoadMore();
                }
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, first, visible, total);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadingColor(int color) {
        footer.setTextColor(color);
    }

    /** Footer state: whether the end of the list loads more, the text shown, the footer height in px (0 hides it). */
    public void setFooterState(boolean loadMore, String text, int height) {
        loadingMore = false;
        canLoadMore = loadMore;
        footer.setText(text);
        footer.setHeight(height);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // At the top means the first row is shown and its top is not above the top padding; an
            // empty list counts as at the top.
            boolean atTop = getFirstVisiblePosition() == 0
                    && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
            downY = atTop ? ev.getY() : -1;
            pulled = false;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // 60dp in pixels is the pull threshold, for example 120px at density 2.
            float pull = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            // Only a touch that began at the top and moved down past the threshold counts. The
            // flag also stops the load-more check when this gesture's scroll settles.
            pulled = downY >= 0 && ev.getY() - downY > pull;
            if (pulled) {
                startRefresh();
            }
            downY = -1;
        }
        // The event always goes on to ListView, so normal scrolling and clicks keep working.
        return super.dispatchTouchEvent(ev);
    }

    /** Jumps to the top and refreshes as if pulled. */
    public void autoRefresh() {
        setSelection(0);
        // The refresh still fires only if none is running.
        startRefresh();
    }

    private void startRefresh() {
        if (!refreshing && refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
    }
}
