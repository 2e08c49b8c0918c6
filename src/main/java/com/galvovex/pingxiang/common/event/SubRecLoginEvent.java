/*
 * Carries the logged-in account to receivers through its public field.
 */
package com.galvovex.pingxiang.common.event;

import com.galvovex.pingxiang.memberCenter.beans.Account;

/**
 * The user logged in (sticky).
 */
public class SubRecLoginEvent {
    public Account account;

    public SubRecLoginEvent(Account account) {
        this.account = account;
    }
}
