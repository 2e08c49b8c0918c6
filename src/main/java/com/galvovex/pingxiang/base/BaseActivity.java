/*
 * Runs the shared setup of the app's screens in onCreate: theme, extras, layout, action bar and a
 * connectivity receiver, and last the subclass hooks initView and initData. The receiver turns
 * each connectivity broadcast into onNetDisConnect or onNetConnected, and it is unregistered in
 * onDestroy. The class also holds the privacy-consent dialog, whose answer is cached and passed
 * on. A permission flow keeps one pending callback between its dialog and
 * onRequestPermissionsResult. A column access check compares a column's allowed groups with the
 * account's user groups.
 */
package com.galvovex.pingxiang.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galvovex.common.util.LogUtils;
import com.galvovex.pingxiang.R;
import com.galvovex.pingxiang.ReaderApplication;
import com.galvovex.pingxiang.core.UserSession;
import com.galvovex.pingxiang.digital.callback.DySubscribeCallback;
import com.galvovex.pingxiang.hybrid.HybridManager;
import com.galvovex.pingxiang.memberCenter.beans.Account;
import com.galvovex.pingxiang.util.ACache;
import com.galvovex.pingxiang.util.NetworkUtils;
import com.galvovex.pingxiang.util.StringUtils;
import com.galvovex.pingxiang.widget.materialdialogs.MaterialDialog;

import java.util.Arrays;

/**
 * Base of the app's screens: reads the extras, applies the day or night theme and the layout (the
 * older-version one when that mode is on), then initView/initData; reports network changes.
 */
public abstract class BaseActivity extends PermissionActivity {
    /**
     * Request code of showPermissionDialog; onRequestPermissionsResult answers only this code.
     */
    private static final int REQUEST_PERMISSIONS = 100;
    /**
     * Used only by checkReadPhoneStatusPermissions; its result reaches no callback here.
     */
    private static final int REQUEST_READ_PHONE_STATE = 101;

    public interface OnPrivacyClickListener {
        void onPrivacyClick(boolean agree);
    }

    protected ReaderApplication readApp;
    /** Set while a child view scrolls, so the host pager does not take the gesture. */
    public boolean ForbidScrollFlag;
    public MaterialDialog materialPrivacyDialog;
    private OnPrivacyClickListener mOnPrivacyClickListener;
    /**
     * The one pending showPermissionDialog callback; a second call before the answer arrives
     * replaces it.
     */
    private DySubscribeCallback<Boolean> permissionCallback;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the created
     * activity.
     */
    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // NONE means no connection; any other type counts as connected and is passed on.
            NetworkUtils.NetType type = NetworkUtils.getNetType(context);
            if (type == NetworkUtils.NetType.NONE) {
                onNetDisConnect();
            } else {
                onNetConnected(type);
            }
        }
    };

    /**
     * Always gets a Bundle, because onCreate passes an empty one when the intent has no extras.
     */
    protected abstract void getBundleExtras(Bundle extras);

    protected abstract boolean ActivityIsBackUp();

    protected abstract String ActivityTitle();

    protected abstract int getContentViewLayoutID();

    protected abstract void initView();

    /** The hooks below default to nothing: no older-version layout, no theme, no data or network work. */
    protected int getContentViewLayoutOlderVersionID() {
        return 0;
    }

    protected void initData() {
    }

    protected int setNormalModeTheme() {
        return 0;
    }

    protected int setDarkModeTheme() {
        return 0;
    }

    public void onNetDisConnect() {
    }

    public void onNetConnected(NetworkUtils.NetType type) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        readApp = ReaderApplication.getInstace();
        // Picked before super.onCreate, since setTheme must come before any views are built; 0
        // from both hooks keeps the manifest theme.
        int theme = readApp.isDarkMode ? setDarkModeTheme() : setNormalModeTheme();
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        getBundleExtras(extras != null ? extras : new Bundle());
        // Example: with olderVersion on and the hook returning a layout id, that id wins. With
        // olderVersion off, or the hook left at 0, getContentViewLayoutID() is used, and 0 there
        // sets no content view.
        int layout = readApp.olderVersion && getContentViewLayoutOlderVersionID() != 0
                ? getContentViewLayoutOlderVersionID() : getContentViewLayoutID();
        if (layout != 0) {
            setContentView(layout);
        }
        // Null when the theme has no action bar; the title and the up button are then skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(ActivityTitle());
            actionBar.setDisplayHomeAsUpEnabled(ActivityIsBackUp());
        }
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // initView runs after setContentView and before initData, so the views exist when data is
        // bound.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate.
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }

    /** Asks for the privacy consent; the answer is cached and given to the privacy listener. */
    public void showPrivacyDialog() {
        materialPrivacyDialog = new MaterialDialog(this);
        materialPrivacyDialog.setTitle(R.string.privacy_title);
        materialPrivacyDialog.setMessage(getString(R.string.privacy_content));
        // Not cancelable, so the dialog closes only through one of its two buttons and an answer
        // is always recorded.
        materialPrivacyDialog.setCancelable(false);
        materialPrivacyDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.privacy_agree),
                (dialog, which) -> onPrivacyClick(true));
        materialPrivacyDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.privacy_disagree),
                (dialog, which) -> onPrivacyClick(false));
        materialPrivacyDialog.show();
    }

    private void onPrivacyClick(boolean agree) {
        // Stored as the text "true" or "false", next to the in-memory flag set below.
        ACache.get(this).put("cache_private_where_or_not_approve", String.valueOf(agree));
        readApp.isAgreePrivacy = agree;
        if (mOnPrivacyClickListener != null) {
            mOnPrivacyClickListener.onPrivacyClick(agree);
        }
    }

    public void setmOnPrivacyClickListener(OnPrivacyClickListener listener) {
        this.mOnPrivacyClickListener = listener;
    }

    /** Starts the SDKs that wait for the privacy consent. */
    public void initSDKMethod() {
        HybridManager.get().initHybridSDK();
    }

    public void checkReadPhoneStatusPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE);
        }
    }

    /** Counts a click on a column or menu entry. */
    public void AnalysisColumnClickCount(String group, String event, String name) {
        // Only logs the three parts as group/event/name.
        LogUtils.d("ColumnClick", group + "/" + event + "/" + name);
    }

    /**
     * Runs callback.onSuccess(true) when the permissions are granted; otherwise explains them with
     * tip and asks, then onSuccess(true) or onFail(false).
     */
    public void showPermissionDialog(String tip, DySubscribeCallback<Boolean> callback, String... permissions) {
        // onStart fires first on every call, before any check.
        callback.onStart();
        boolean granted = true;
        for (String permission : permissions) {
            // With no permissions passed, the loop does nothing and granted stays true, so
            // onSuccess follows at once.
            granted &= ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onSuccess(true);
            return;
        }
        // Kept so that onRequestPermissionsResult can answer after the system prompt.
        permissionCallback = callback;
        new android.app.AlertDialog.Builder(this)
                .setMessage(tip)
                .setPositiveButton(R.string.dialog_ok,
                        (dialog, which) -> ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS))
                .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> {
                    // Cleared so that a later permission result cannot call this callback a second
                    // time.
                    permissionCallback = null;
                    callback.onFail(false);
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS && permissionCallback != null) {
            // Taken and cleared before answering, so the callback may start a new request without
            // it being overwritten afterwards.
            DySubscribeCallback<Boolean> callback = permissionCallback;
            permissionCallback = null;
            // An empty results array, as when the prompt is interrupted, counts as refused.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                callback.onSuccess(true);
            } else {
                callback.onFail(false);
            }
        }
    }

    /**
     * Whether the user may open a column: accessType 0 is open to all; otherwise the user must be
     * logged in and, when the column names groups (comma separated), belong to one of them.
     */
    public boolean checkColumnContainUserGroupID(int accessType, String allowUserGroupID) {
        // Example: accessType 2, account groups "3, 5" and allowed "5,7". " 5" is trimmed to "5"
        // and found in the allowed list, so the result is true. A blank allowed list with a
        // logged-in account also gives true.
        if (accessType == 0) {
            return true;
        }
        Account account = readApp.getAccountInfo();
        // Both the login flag and a cached account are needed; either one alone gives false.
        if (!UserSession.isLogin || account == null) {
            return false;
        }
        if (StringUtils.isBlank(allowUserGroupID)) {
            return true;
        }
        if (StringUtils.isBlank(account.userGroupID)) {
            return false;
        }
        for (String group : account.userGroupID.split(",")) {
            if (Arrays.asList(allowUserGroupID.split(",")).contains(group.trim())) {
                return true;
            }
        }
        return false;
    }
}
