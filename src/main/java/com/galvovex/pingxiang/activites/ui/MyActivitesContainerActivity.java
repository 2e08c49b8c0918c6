package com.galvovex.pingxiang.activites.ui;

import android.app.Activity;

/** Opened from the user center (a navigation target: only the class is used). */
public class MyActivitesContainerActivity extends Activity {
}
