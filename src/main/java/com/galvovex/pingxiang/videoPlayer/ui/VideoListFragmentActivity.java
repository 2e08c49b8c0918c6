package com.galvovex.pingxiang.videoPlayer.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.base.BaseActivity;
import com.galvovex.pingxiang.bean.Column;

/** The video list screen of a column (extra "column"), above its tab bar. */
public class VideoListFragmentActivity extends BaseActivity {
    private Column column;
    private boolean fullScreen;

    /** Shows the tab bar in portrait, hides it while a video plays full screen. */
    public void setTabViewVisible(boolean show) {
        findViewById(R.id.sub_host_bar).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void changeFullFlag(boolean full) {
        fullScreen = full;
    }

    /** Back leaves full screen first. */
    @Override
    public void onBackPressed() {
        if (fullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        column = (Column) extras.getSerializable("column");
    }

    @Override
    protected String ActivityTitle() {
        return column == null ? "" : column.columnName;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.sub_host_bar)).setText(ActivityTitle());
    }

    @Override
    protected boolean ActivityIsBackUp() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.sub_host_activity;
    }
}
