package com.galvovex.pingxiang.search.ui;

import android.app.Activity;

/** Opened from the user center (a navigation target: only the class is used). */
public class SearchNewsActivity extends Activity {
}
