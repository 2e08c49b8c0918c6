package com.galvovex.pingxiang.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.bean.Column;
import com.galvovex.pingxiang.subscribe.ui.SubListFragmentK;

/** A screen of one column (extra "column"), its subscription list under a bar with its name; a video can play full screen in it. */
public abstract class ColumnHostActivity extends BaseActivity {
    protected Column column;
    private boolean fullScreen;

    /** Shows the bar in portrait, hides it while a video plays full screen. */
    protected void setBarVisible(boolean show) {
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
        if (getSupportFragmentManager().findFragmentById(R.id.sub_host_content) == null) {
            SubListFragmentK fragment = new SubListFragmentK();
            Bundle args = new Bundle();
            args.putSerializable("column", column);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.sub_host_content, fragment).commit();
        }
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
