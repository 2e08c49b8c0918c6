package com.galvovex.pingxiang.memberCenter.beans;

/**
 * The logged-in user as the login API returns it; cached as JSON under "login".
 */
public class Account {
    public int uType;
    public String mobile;
    private int uid;
    public String userID;
    public boolean isSuccess;
    public boolean isFirstRegister;
    public int scores;
    public int inviteNum;
    private String nickName;
    private String faceUrl;
    public String inviteCode;
    /** Comma-separated user groups, matched against a column's allowed groups. */
    public String userGroupID;
    private UserSubscribe userSubscribe;

    public int getuType() {
        return uType;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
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
