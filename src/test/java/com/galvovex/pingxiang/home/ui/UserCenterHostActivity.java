package com.galvovex.pingxiang.home.ui;

import android.os.Bundle;

import com.galvovex.pingxiang.base.BaseActivity;

/** Hosts UserCenterFragment in a BaseActivity, as the app's home screen does. */
public class UserCenterHostActivity extends BaseActivity {
    UserCenterFragment fragment;

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected boolean ActivityIsBackUp() {
        return false;
    }

    @Override
    protected String ActivityTitle() {
        return "";
    }

    @Override
    protected int getContentViewLayoutID() {
        return 0;
    }

    @Override
    protected void initView() {
        fragment = new UserCenterFragment();
        Bundle args = new Bundle();
        args.putBoolean("fromLeftInto", false);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }
}
