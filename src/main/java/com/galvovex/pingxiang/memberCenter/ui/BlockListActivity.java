package com.galvovex.pingxiang.memberCenter.ui;

import android.app.Activity;

/** Opened from the user center (a navigation target: only the class is used). */
public class BlockListActivity extends Activity {
}
