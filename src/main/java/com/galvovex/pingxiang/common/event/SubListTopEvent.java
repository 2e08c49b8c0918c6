package com.galvovex.pingxiang.common.event;

/**
 * The subscription list of a column scrolls back to the top (sticky).
 */
public class SubListTopEvent {
    public String columnId;

    public SubListTopEvent(String columnId) {
        this.columnId = columnId;
    }
}
