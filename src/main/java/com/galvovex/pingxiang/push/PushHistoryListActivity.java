package com.galvovex.pingxiang.push;

import android.app.Activity;

/** Opened from the user center (a navigation target: only the class is used). */
public class PushHistoryListActivity extends Activity {
}
