package com.galvovex.pingxiang.videoPlayer.ui;

import com.galvovex.pingxiang.base.ColumnHostActivity;

/** The video list screen of a column (extra "column"), above its tab bar. */
public class VideoListFragmentActivity extends ColumnHostActivity {
    /** Shows the tab bar in portrait, hides it while a video plays full screen. */
    public void setTabViewVisible(boolean show) {
        setBarVisible(show);
    }
}
