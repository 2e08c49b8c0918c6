package com.galvovex.pingxiang.political.ui;

import android.app.Activity;

/** Opened from the user center (a navigation target: only the class is used). */
public class MyPoliticalListActivity extends Activity {
}
