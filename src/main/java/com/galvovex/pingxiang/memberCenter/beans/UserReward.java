package com.galvovex.pingxiang.memberCenter.beans;

/**
 * The user's remuneration, carried by UserScoreEvent.
 */
public class UserReward {
    public String rewardUnit;
    public String userRewardUrl;
    public int canApplyRewardCount;
}
