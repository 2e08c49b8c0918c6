/*
 * Starts two screens: the block list from an activity, and the web page activity from any context,
 * with the caller's bundle as its extras.
 */
package com.galvovex.pingxiang.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvovex.pingxiang.home.ui.service.HomeServiceWebViewActivity;
import com.galvovex.pingxiang.memberCenter.ui.BlockListActivity;

public class NavigationUtils {

    public static void openBlockList(Activity activity) {
        activity.startActivity(new Intent(activity, BlockListActivity.class));
    }

    /** Opens a web page; the bundle holds url, columnName and the page's options. */
    public static void openWebView(Context context, Bundle bundle) {
        Intent intent = new Intent(context, HomeServiceWebViewActivity.class);
        intent.putExtras(bundle);
        // A non-activity context, such as the application, has no task to join, so starting an
        // activity from it needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
