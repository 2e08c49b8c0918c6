package com.galvovex.pingxiang.creation.views;

import android.app.Activity;
import android.app.AlertDialog;

import com.galvovex.pingxiang.R;

/** The creation-centre entry's dialogs. */
public class CreationDialogs {

    /** The creation centre of an approved subscription account. */
    public static void showCreationCenter(Activity activity, String type, boolean fromSub) {
        new AlertDialog.Builder(activity).setTitle(R.string.sub_creation_center)
                .setMessage(R.string.sub_creation_center_hint).setPositiveButton(R.string.sub_ok, null).show();
    }

    /** Asks a user without an approved subscription account to apply for one. */
    public static void showApplyDialog(Activity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.sub_apply_title)
                .setMessage(R.string.sub_apply_hint).setPositiveButton(R.string.sub_ok, null).show();
    }
}
