package com.galvovex.pingxiang.common.event;

/**
 * The older-version (large text) layout was switched on or off.
 */
public class OlderVersionEvent {
    public boolean olderVersion;

    public OlderVersionEvent(boolean olderVersion) {
        this.olderVersion = olderVersion;
    }
}
