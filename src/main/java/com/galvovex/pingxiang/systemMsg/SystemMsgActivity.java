package com.galvovex.pingxiang.systemMsg;

import android.app.Activity;

/** Opened from the user center (a navigation target: only the class is used). */
public class SystemMsgActivity extends Activity {
}
