package com.galvovex.pingxiang.creation.views;

import android.app.Activity;

/** Opened from the user center (a navigation target: only the class is used). */
public class CreationUserActivity extends Activity {
}
