package com.galvovex.pingxiang.usercenter.presenter;

import android.content.Context;

import com.galvovex.pingxiang.util.ACache;

/** The third-party identity of the login in progress: the platform's user id and WeChat's union id (kept in the cache). */
public class LoginInfoHolder {
    private static final LoginInfoHolder INSTANCE = new LoginInfoHolder();
    private String userId;
    private String unionId;

    public static LoginInfoHolder getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUnionId(Context context, String unionId) {
        this.unionId = unionId;
        ACache.get(context).put("unionid", unionId);
    }
}
