package com.galvovex.pingxiang.jifenMall;

import android.app.Activity;

/** Opened from the user center (a navigation target: only the class is used). */
public class CreditActivity extends Activity {
}
