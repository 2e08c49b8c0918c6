package com.galvovex.pingxiang.home.ui.newsFragments;

import com.galvovex.pingxiang.base.ColumnHostActivity;

/** A column's news list (extra "column") in its own screen, under a title bar. */
public class NewsColumnListActivity extends ColumnHostActivity {
    /** Shows the title bar in portrait, hides it while a video plays full screen. */
    public void hideShowFullScreenViews(boolean show) {
        setBarVisible(show);
    }
}
