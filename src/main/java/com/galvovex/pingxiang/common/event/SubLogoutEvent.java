package com.galvovex.pingxiang.common.event;

/**
 * The user was logged out; out tells why.
 */
public class SubLogoutEvent {
    public String out;

    public SubLogoutEvent(String out) {
        this.out = out;
    }
}
