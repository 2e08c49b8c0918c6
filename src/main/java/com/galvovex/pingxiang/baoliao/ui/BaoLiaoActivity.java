package com.galvovex.pingxiang.baoliao.ui;

import android.app.Activity;

/** Opened from the user center (a navigation target: only the class is used). */
public class BaoLiaoActivity extends Activity {
}
