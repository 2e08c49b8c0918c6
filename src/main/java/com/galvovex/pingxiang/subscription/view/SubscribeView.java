package com.galvovex.pingxiang.subscription.view;

public interface SubscribeView {
    /** The user's subscriptions page as JSON text, "" when the request failed. */
    void getMySubscribe(String str);
}
