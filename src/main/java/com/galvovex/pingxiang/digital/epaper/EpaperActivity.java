package com.galvovex.pingxiang.digital.epaper;

import android.app.Activity;

/** Opened from the user center (a navigation target: only the class is used). */
public class EpaperActivity extends Activity {
}
