package com.galvovex.pingxiang.common;

import com.galvovex.common.util.LogUtils;
import com.galvovex.pingxiang.ReaderApplication;
import com.galvovex.pingxiang.api.ApiClient;
import com.galvovex.pingxiang.common.event.UserScoreEvent;
import com.galvovex.pingxiang.core.UserSession;
import com.galvovex.pingxiang.memberCenter.beans.Account;
import com.galvovex.pingxiang.memberCenter.beans.AccountBaseInfo;
import com.galvovex.pingxiang.memberCenter.beans.UserReward;
import com.galvovex.pingxiang.util.ACache;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/** The user's tasks and account on the app's API: reports done tasks, refreshes the account and its score. */
public class UserTaskManager {
    private static final UserTaskManager INSTANCE = new UserTaskManager();
    /** Reports not answered yet, and the refresh that waits for them (main thread). */
    private int pendingReports;
    private Runnable refreshAfterReports;

    public static UserTaskManager getInstance() {
        return INSTANCE;
    }

    /** POST userTask with uid, task ("1" first registration, "2" login) and arg; the answer is not used. */
    public void report(String task, String arg) {
        Account account = ReaderApplication.getInstace().getAccountInfo();
        HashMap<String, String> form = new HashMap<>();
        form.put("uid", account == null ? "0" : String.valueOf(account.getUid()));
        form.put("task", task);
        form.put("arg", arg);
        pendingReports++;
        ApiClient.post("userTask", form, body -> {
            LogUtils.d("UserTaskManager", "task " + task + " reported: " + (body != null));
            if (--pendingReports == 0 && refreshAfterReports != null) {
                Runnable refresh = refreshAfterReports;
                refreshAfterReports = null;
                refresh.run();
            }
        });
    }

    /**
     * GET userInfo?uid=, answer {"account": {...}, "interaction": {...}, "userReward": {...}}. While that user is still
     * logged in, the account is cached as the login and its score, invites, interaction and reward go out as a sticky
     * UserScoreEvent. A refresh asked for while reports are unanswered is sent after their answers, so it counts their
     * scores.
     */
    public void refreshUser(String uid) {
        if (pendingReports > 0) {
            refreshAfterReports = () -> refreshUser(uid);
            return;
        }
        HashMap<String, String> query = new HashMap<>();
        query.put("uid", uid);
        ApiClient.get("userInfo", query, body -> {
            UserInfo info = null;
            try {
                info = body == null ? null : new Gson().fromJson(body, UserInfo.class);
            } catch (JsonParseException e) {
                LogUtils.e("UserTaskManager", "bad userInfo: " + e.getMessage());
            }
            if (info == null || info.account == null || !UserSession.isLogin || !uid.equals(String.valueOf(info.account.getUid()))) {
                return;
            }
            ACache.get(ReaderApplication.getInstace()).put("login", new Gson().toJson(info.account));
            UserScoreEvent event = new UserScoreEvent();
            event.score = info.account.scores;
            event.inviteNum = info.account.inviteNum;
            event.interaction = info.interaction;
            event.userReward = info.userReward;
            EventBus.getDefault().postSticky(event);
        });
    }

    static class UserInfo {
        Account account;
        AccountBaseInfo.InteractionEntity interaction;
        UserReward userReward;
    }
}
