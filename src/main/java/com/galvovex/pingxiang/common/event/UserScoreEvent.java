package com.galvovex.pingxiang.common.event;

import com.galvovex.pingxiang.memberCenter.beans.Account;
import com.galvovex.pingxiang.memberCenter.beans.AccountBaseInfo;
import com.galvovex.pingxiang.memberCenter.beans.UserReward;

/**
 * The user's score, invitations, interactions, remuneration and subscription state were refreshed (sticky).
 */
public class UserScoreEvent {
    public int scoreIncrement;
    public int score;
    public int inviteNum;
    public AccountBaseInfo.InteractionEntity interaction;
    public UserReward userReward;
    public Account.UserSubscribe userSubscribe;
}
