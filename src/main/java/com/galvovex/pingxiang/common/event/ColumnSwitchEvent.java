package com.galvovex.pingxiang.common.event;

/**
 * The home column pager moved from lastPosition to position.
 */
public class ColumnSwitchEvent {
    public int lastPosition;
    public int position;

    public ColumnSwitchEvent(int lastPosition, int position) {
        this.lastPosition = lastPosition;
        this.position = position;
    }
}
