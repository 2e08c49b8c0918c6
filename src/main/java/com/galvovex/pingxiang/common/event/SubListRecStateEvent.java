package com.galvovex.pingxiang.common.event;

/**
 * The subscriptions changed: the list refreshes (type "1": my subscriptions).
 */
public class SubListRecStateEvent {
    public boolean refresh;
    public String type;

    public SubListRecStateEvent(boolean refresh, String type) {
        this.refresh = refresh;
        this.type = type;
    }
}
