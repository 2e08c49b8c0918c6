/*
 * Runtime permission requests routed through a helper activity. requestPermissionIntent stores the
 * caller's callback in a static map under a new integer id and puts that id and the permission
 * names in the Intent, which the caller then starts. onCreate reads them back and answers at once
 * if nothing is missing; otherwise it asks the system. answer removes the callback, calls
 * onGranted or onDenied, and finishes.
 */
package com.dranotec.heracles.hybrid.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for runtime permissions on behalf of a plugin and tells its callback the answer.
 */
public class HeraclesPermissionActivity extends Activity {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    private static final String EXTRA_ID = "heracles_permission_id";
    private static final String EXTRA_PERMISSIONS = "heracles_permissions";
    /**
     * Callbacks wait here between building the intent and the answer, and each is removed once
     * answered. A callback whose intent is never started stays in the map.
     */
    private static final Map<Integer, PermissionCallback> CALLBACKS = new HashMap<>();
    private static int nextId = 1;

    public static Intent requestPermissionIntent(Context context, PermissionCallback callback,
            String... permissions) {
        // Ids start at 1, so the default 0 read in onCreate matches no stored callback.
        int id = nextId++;
        CALLBACKS.put(id, callback);
        return new Intent(context, HeraclesPermissionActivity.class)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_PERMISSIONS, permissions);
    }

    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getIntExtra(EXTRA_ID, 0);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // A null permission array, or permissions that are all already held, counts as granted
        // without a system dialog.
        if (permissions == null || allGranted(permissions)) {
            answer(true);
        } else {
            requestPermissions(permissions, 1);
        }
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as given when the request is cancelled, counts as denied.
        // Otherwise every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        answer(granted);
    }

    private void answer(boolean granted) {
        // Removing the callback makes it fire at most once per id.
        PermissionCallback callback = CALLBACKS.remove(id);
        if (callback != null) {
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
        finish();
    }
}
