package com.galvovex.pingxiang.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the login screen with the caller's bundle (isNewLogin, isdetail, isBingPhone, isChangePhone ...).
 */
public class LoginNavigator {

    public LoginNavigator(Activity activity, Context context, Bundle bundle) {
        this(activity, context, bundle, false);
    }

    /** bindPhone opens the screen in its phone-binding mode. */
    public LoginNavigator(Activity activity, Context context, Bundle bundle, boolean bindPhone) {
        Context from = activity != null ? activity : context;
        if (from == null) return;
        Intent intent = new Intent(from, LoginActivity.class);
        if (bundle != null) intent.putExtras(bundle);
        if (bindPhone) intent.putExtra("isBingPhone", true);
        if (!(from instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }
}
