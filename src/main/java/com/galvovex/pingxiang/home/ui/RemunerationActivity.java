package com.galvovex.pingxiang.home.ui;

import android.app.Activity;

/** Opened from the user center (a navigation target: only the class is used). */
public class RemunerationActivity extends Activity {
}
