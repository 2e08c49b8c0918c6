package com.galvovex.pingxiang.core;

import com.galvovex.pingxiang.memberCenter.beans.AccountBaseInfo;

/**
 * The login state of the process.
 */
public class UserSession {
    private static final UserSession INSTANCE = new UserSession();
    public static boolean isLogin;
    public static boolean isThirdLogin;
    public static AccountBaseInfo accountInfo;
    /** The new nickname / avatar waits for review. */
    public boolean nameAuditing;
    public boolean headAuditing;

    public static UserSession getInstance() {
        return INSTANCE;
    }
}
