package com.galvovex.pingxiang.audio.download;

import android.app.Activity;

/** Opened from the user center (a navigation target: only the class is used). */
public class DownloadActivity extends Activity {
}
