package com.galvovex.pingxiang.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.ReaderApplication;
import com.galvovex.pingxiang.util.ACache;
import com.galvovex.pingxiang.memberCenter.beans.Account;

/**
 * Base of the app's fragments: context, host activity, cache, application and theme colour, the logged-in account
 * (kept in the cache under "login"), and the hooks a screen fills in (layout, arguments, views, visibility).
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected Activity mActivity;
    protected ACache mCache;
    protected ReaderApplication readApp;
    protected int themeColor;
    protected Account account;
    protected String fragmentTag = getClass().getSimpleName();
    private boolean firstVisible = true;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
        readApp = ReaderApplication.getInstace();
        mCache = ACache.get(context);
        themeColor = ContextCompat.getColor(context, R.color.uc_theme_color);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            getBundleExtras(extras);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getContentViewLayoutID() != 0 ? inflater.inflate(getContentViewLayoutID(), container, false)
                : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewsAndEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstVisible) {
            firstVisible = false;
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onUserInvisible();
    }

    /** The logged-in account as cached under "login" (the field keeps it); the field alone when nothing is cached. */
    public Account getAccountInfo() {
        Account cached = ReaderApplication.getInstace().getAccountInfo();
        if (cached != null) {
            account = cached;
        }
        return account;
    }

    /** Caches the account (JSON) as the login and keeps it in the field. */
    protected void saveAccountInfo(String json) {
        mCache.put("login", json);
        getAccountInfo();
    }

    protected abstract void getBundleExtras(Bundle extras);

    protected abstract void initViewsAndEvents();

    protected abstract void onUserVisible();

    protected abstract void onFirstUserVisible();

    protected abstract void onUserInvisible();

    protected abstract int getContentViewLayoutID();
}
