package com.galvovex.pingxiang.socialHub;

import android.app.Activity;

/** Opened from the user center (a navigation target: only the class is used). */
public class MySocialActivity extends Activity {
}
