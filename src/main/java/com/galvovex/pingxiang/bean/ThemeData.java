package com.galvovex.pingxiang.bean;

/** The app's theme state the fragments read: themeGray 1 = the one-key grey mode is on. */
public class ThemeData {
    public int themeGray;
}
