/*
 * Starts the phone management screen from any context. A context that is not an activity gets
 * FLAG_ACTIVITY_NEW_TASK, because Android requires a new task when an activity is started from
 * outside an activity.
 */
package com.galvovex.pingxiang.socialHub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvovex.pingxiang.memberCenter.ui.PhoneManageActivity;

/** Opens the logged-in user's phone number management. */
public class AccountBindHelper {

    public void openPhoneManage(Context context) {
        Intent intent = new Intent(context, PhoneManageActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
