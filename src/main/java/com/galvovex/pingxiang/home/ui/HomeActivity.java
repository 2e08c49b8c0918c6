package com.galvovex.pingxiang.home.ui;

import android.os.Bundle;
import android.view.View;

import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.base.BaseActivity;
import com.galvovex.pingxiang.util.NetworkUtils;

/** The home screen: the current tab's page above the tab bar. */
public class HomeActivity extends BaseActivity {
    /** Index of the tab shown. */
    public int currentIndex;

    /** Hides the tab bar while a video plays full screen. */
    public void setTabViewVisible(boolean visible) {
        findViewById(R.id.sub_host_bar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected String ActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected boolean ActivityIsBackUp() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.sub_host_activity;
    }

    @Override
    protected int getContentViewLayoutOlderVersionID() {
        return 0;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int setNormalModeTheme() {
        return 0;
    }

    @Override
    protected int setDarkModeTheme() {
        return 0;
    }

    @Override
    public void onNetDisConnect() {
    }

    @Override
    public void onNetConnected(NetworkUtils.NetType type) {
    }
}
