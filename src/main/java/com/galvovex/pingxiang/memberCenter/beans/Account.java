package com.galvovex.pingxiang.memberCenter.beans;

/**
 * The logged-in user as the login API returns it (its id, nickname and avatar are the base info);
 * cached as JSON under "login".
 */
public class Account extends AccountBaseInfo {
    public int uType;
    public String mobile;
    public String userID;
    public boolean isSuccess;
    public boolean isFirstRegister;
    public int scores;
    public int inviteNum;
    public String inviteCode;
    /** Comma-separated user groups, matched against a column's allowed groups. */
    public String userGroupID;
    private UserSubscribe userSubscribe;

    public int getuType() {
        return uType;
    }

    public UserSubscribe getUserSubscribe() {
        return userSubscribe;
    }

    public void setUserSubscribe(UserSubscribe userSubscribe) {
        this.userSubscribe = userSubscribe;
    }

    /** The user's subscription-account application (status 0 none ... 4). */
    public static class UserSubscribe {
        public int status;
    }
}
