package com.galvovex.pingxiang.home.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.base.BaseActivity;
import com.galvovex.pingxiang.bean.Column;
import com.galvovex.pingxiang.common.event.ColumnSwitchEvent;
import com.galvovex.pingxiang.home.ui.newsFragments.NewsViewPagerFragment;
import com.galvovex.pingxiang.hybrid.HybridManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The launcher: the current tab's page (subscriptions, user center) above the tab bar; an applet link of the app's
 * hybrid schema (VIEW intent) opens the applet.
 */
public class HomeActivity extends BaseActivity {
    /** Index of the tab shown. */
    public int currentIndex;
    private final int[] tabIds = {R.id.home_tab_sub, R.id.home_tab_user};

    /** Hides the tab bar (and the subscription tab's title bar) while a video plays full screen. */
    public void setTabViewVisible(boolean visible) {
        findViewById(R.id.home_tab_bar).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.home_title).setVisibility(visible && currentIndex == 0 ? View.VISIBLE : View.GONE);
    }

    /** Shows tab index (its page made once, then hidden and shown) and tells the pages the home tab moved. */
    private void showTab(int index) {
        int last = currentIndex;
        currentIndex = index;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment page = manager.findFragmentByTag("home_tab" + index);
        for (Fragment other : manager.getFragments()) {
            if (other != page && other.getId() == R.id.home_content) {
                transaction.hide(other);
            }
        }
        if (page == null) {
            transaction.add(R.id.home_content, newTab(index), "home_tab" + index);
        } else {
            transaction.show(page);
        }
        transaction.commitNow();
        findViewById(R.id.home_title).setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < tabIds.length; i++) {
            findViewById(tabIds[i]).setSelected(i == index);
        }
        if (last != index) {
            EventBus.getDefault().post(new ColumnSwitchEvent(last, index));
        }
    }

    private Fragment newTab(int index) {
        if (index == 1) {
            Fragment page = new UserCenterFragment();
            Bundle args = new Bundle();
            args.putBoolean("fromLeftInto", false);
            page.setArguments(args);
            return page;
        }
        Column column = new Column();
        column.columnId = getResources().getInteger(R.integer.home_sub_column_id);
        column.columnName = getString(R.string.home_tab_sub);
        Bundle args = new Bundle();
        args.putSerializable("columns", new ArrayList<>(Collections.singletonList(column)));
        Fragment page = new NewsViewPagerFragment();
        page.setArguments(args);
        return page;
    }

    /** A VIEW intent with an applet link of the schema the SDK builds (hybridSchema + hybridOpenID) goes to the hybrid SDK. */
    private void openAppletLink(Intent intent) {
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && data != null
                && (readApp.configBean.FenceSetting.hybridSchema + readApp.configBean.FenceSetting.hybridOpenID).equals(data.getScheme())) {
            HybridManager.get().openHybridPage(data.toString());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openAppletLink(intent);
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
        for (int i = 0; i < tabIds.length; i++) {
            final int index = i;
            findViewById(tabIds[i]).setOnClickListener(v -> showTab(index));
        }
        showTab(currentIndex);
        openAppletLink(getIntent());
    }

    @Override
    protected boolean ActivityIsBackUp() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.home_activity;
    }
}
