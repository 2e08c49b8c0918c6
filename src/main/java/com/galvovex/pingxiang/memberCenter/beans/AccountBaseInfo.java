/*
 * Holds the user's id, nickname and avatar URL as private fields behind getters and setters.
 * InteractionEntity is a separate serializable holder for the unread message count.
 */
package com.galvovex.pingxiang.memberCenter.beans;

import java.io.Serializable;

/**
 * The user's base info held by UserSession.accountInfo.
 */
public class AccountBaseInfo {
    /**
     * Stays 0 until it is set or filled in by parsing.
     */
    private int uid;
    private String nickName;
    private String faceUrl;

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

    /** The user's interaction counts. */
    public static class InteractionEntity implements Serializable {
        /** Unread messages. */
        public int msgCount;
    }
}
