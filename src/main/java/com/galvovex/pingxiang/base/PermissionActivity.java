package com.galvovex.pingxiang.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.galvovex.pingxiang.R;

/**
 * Base of the app's activities that ask for runtime permissions.
 */
public class PermissionActivity extends AppCompatActivity {

    /** A permission was refused for good: explains why it is needed and offers the app's settings page. */
    public void onPermissionsGoSetting(String tip) {
        new AlertDialog.Builder(this)
                .setMessage(tip)
                .setPositiveButton(R.string.permission_go_setting, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
