package com.galvovex.pingxiang.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.ReaderApplication;
import com.galvovex.pingxiang.bean.ThemeData;
import com.galvovex.pingxiang.core.UserSession;
import com.galvovex.pingxiang.memberCenter.beans.Account;
import com.galvovex.pingxiang.widget.ListViewOfNews;

/**
 * Base of the list fragments: inflates getLayoutId(), reads the arguments, calls initViewsAndEvents()
 * once the view exists, and reports the page becoming visible (onFirstUserVisible, then onUserVisible)
 * or invisible (onUserInvisible). bindListView wires a list's pull-to-refresh and load-more.
 */
public abstract class BaseFragment2 extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected FragmentActivity mActivity;
    protected ReaderApplication readerApplication;
    protected int themeColor;
    protected ThemeData themeData;
    protected boolean dataLoaded;
    protected boolean columnAllowed = true;
    protected boolean forceRefresh;
    private ListViewOfNews listView;
    private Account account;
    private boolean firstVisible = true;

    public interface BaseFragmentListener {
        void onMyRefresh();

        void onMyGetBootom();
    }

    protected abstract int getLayoutId();

    protected abstract void onFirstUserVisible();

    protected abstract void onUserVisible();

    protected abstract void onUserInvisible();

    protected void readArguments(Bundle bundle) {
    }

    protected void initViewsAndEvents() {
    }

    protected boolean isRefreshEnabled() {
        return false;
    }

    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (FragmentActivity) context;
        readerApplication = ReaderApplication.getInstace();
        themeColor = ContextCompat.getColor(context, R.color.sub_theme_color);
        themeData = new ThemeData();
        themeData.themeGray = readerApplication.isOneKeyGray ? 1 : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewsAndEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && getUserVisibleHint()) {
            if (firstVisible) {
                firstVisible = false;
                onFirstUserVisible();
            } else {
                onUserVisible();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onUserInvisible();
    }

    /** The logged-in account (read once per login from the cache), null when logged out. */
    public Account getAccount() {
        if (!UserSession.isLogin) {
            account = null;
        } else if (account == null) {
            account = readerApplication.getAccountInfo();
        }
        return account;
    }

    protected void bindListView(ListViewOfNews lv, final BaseFragmentListener listener) {
        listView = lv;
        if (lv == null) {
            return;
        }
        if (isRefreshEnabled()) {
            lv.setOnRefreshListener(listener::onMyRefresh);
        }
        if (isLoadMoreEnabled()) {
            lv.setOnLoadMoreListener(listener::onMyGetBootom);
        }
    }

    /**
     * The list footer: 0 ready to load more (footer hidden), 1 no more rows, 2 shows text and stops loading
     * more, 3 ready to load more with the footer shown. height is in dp.
     */
    protected void setLoadMoreState(int state, String text, int height) {
        if (listView == null) {
            return;
        }
        int px = Math.round(height * getResources().getDisplayMetrics().density);
        if (state == 1) {
            listView.setFooterState(false, getString(R.string.sub_no_more), px);
        } else if (state == 2) {
            listView.setFooterState(false, text, px);
        } else if (state == 3) {
            listView.setFooterState(true, text, px);
        } else {
            listView.setFooterState(true, text, 0);
        }
    }

    /** Extra top space when the window draws under a translucent status bar. */
    protected int getHeaderOffset() {
        if (mActivity == null
                || (mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
            return 0;
        }
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** A page loads when it is shown unless its pager page is not on screen. */
    protected boolean shouldRefreshOnShow(Fragment parent) {
        return forceRefresh || parent == null || parent.isVisible();
    }
}
