package com.galvovex.pingxiang.topicPlus.ui;

import android.app.Activity;

/** Opened from the user center (a navigation target: only the class is used). */
public class MyTopicPlusHomeActivity extends Activity {
}
