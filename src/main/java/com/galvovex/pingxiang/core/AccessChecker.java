/*
 * A singleton gate. check answers true at once when UserSession marks a login. Otherwise it opens
 * login with isRedirectLogin set and answers false straight away, without waiting for the login to
 * finish.
 */
package com.galvovex.pingxiang.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galvovex.pingxiang.login.LoginNavigator;

/** Lets a logged-in user through; sends anyone else to the login screen. */
public class AccessChecker {
    private static final AccessChecker INSTANCE = new AccessChecker();

    public interface Callback {
        void onResult(boolean granted);
    }

    public static AccessChecker getInstance() {
        return INSTANCE;
    }

    public void check(Context context, Callback callback) {
        if (UserSession.isLogin) {
            callback.onResult(true);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRedirectLogin", true);
        // A context that is not an activity is passed with a null activity.
        new LoginNavigator(context instanceof Activity ? (Activity) context : null, context, bundle);
        callback.onResult(false);
    }
}
