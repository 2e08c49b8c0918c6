package com.galvovex.pingxiang.common.event;

/**
 * The video player of a tab is to pause or resume.
 */
public class PlayerSwitchEvent {
    public String tabName;
    public boolean pause;
    public int position;

    public PlayerSwitchEvent(String tabName, boolean pause, int position) {
        this.tabName = tabName;
        this.pause = pause;
        this.position = position;
    }
}
