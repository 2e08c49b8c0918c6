package com.galvovex.pingxiang.subscription.view;

public interface RecSubscribeView {
    /** The recommended columns as JSON text, "" when the request failed. */
    void getRecSubColumns(String str);
}
