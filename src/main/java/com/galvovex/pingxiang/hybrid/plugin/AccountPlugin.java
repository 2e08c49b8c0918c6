/*
 * Exposes login state, the user's profile and the app token to hybrid web pages under the plugin
 * name "account", and can start native login for them. Each method marked @HybridPluginMethod
 * reads the static UserSession fields and answers through callbackSucceed with the caller's JS
 * callback. Login is split in two: login only opens the native login screen, and dispense later
 * answers a pending "account/login" event once the base class has handled a LoginDispense.
 */
package com.galvovex.pingxiang.hybrid.plugin;

import com.galvovex.pingxiang.base.BaseActivity;
import com.galvovex.pingxiang.hybrid.HybridManager;
import com.galvovex.pingxiang.memberCenter.beans.AccountBaseInfo;
import com.dranotec.heracles.hybrid.base.BaseHybridPlugin;
import com.dranotec.heracles.hybrid.base.HybridMethodParam;
import com.dranotec.heracles.hybrid.base.HybridPluginMethod;
import com.dranotec.heracles.hybrid.dispense.HybridDispense;
import com.dranotec.heracles.hybrid.dispense.LoginDispense;

import java.util.HashMap;
import java.util.Map;

import com.galvovex.pingxiang.core.UserSession;
import com.galvovex.pingxiang.login.LoginNavigator;

import com.galvovex.common.util.LogUtils;
import com.galvovex.common.util.ActivityStack;

public class AccountPlugin extends BaseHybridPlugin {

    public AccountPlugin(String parentPluginType) {
        super(parentPluginType);
    }

    @Override
    public String name() {
        return "account";
    }

    @Override
    public void dispense(HybridDispense dispense, HybridMethodParam param) {
        super.dispense(dispense, param);
        // Success is sent with no data only when the dispense is a LoginDispense and the event
        // string contains "account/login"; other dispenses get only the base handling.
        if (dispense instanceof LoginDispense && param != null && param.getEvent().contains("account/login")) {
            // 登录
            callbackSucceed(param.getJsCallback(), null);
        }
    }

    @HybridPluginMethod
    public void getUserInfo(HybridMethodParam param) {
        Map<String, Object> map = new HashMap<>();
        // isLogin is always put, so the map is never empty and the size check below always passes
        // the map rather than null.
        map.put("isLogin", UserSession.isLogin);
        AccountBaseInfo userInfo = UserSession.accountInfo;
        if (userInfo != null) {
            Map<String, Object> mapUser = new HashMap<>();
            mapUser.put("nickname", userInfo.getNickName());
            // The uid is turned into a String by concatenation before it is sent to JS.
            mapUser.put("userId", "" + userInfo.getUid());
            mapUser.put("avatar", userInfo.getFaceUrl());
            mapUser.put("token", HybridManager.get().getAppToken());
            map.put("userInfo", mapUser);
        }

        callbackSucceed(param.getJsCallback(), map.size() > 0 ? map : null);
        // 日志中不输出token
        Map<String, Object> logMap = new HashMap<>(map);
        Object logUserInfo = map.get("userInfo");
        if (logUserInfo instanceof Map) {
            Map<String, Object> logUser = new HashMap<>((Map<String, Object>) logUserInfo);
            logUser.put("token", "***");
            logMap.put("userInfo", logUser);
        }
        LogUtils.d(HybridManager.HybridTag, "调用getUserInfo,打印用户信息：" + (userInfo != null ? userInfo.getNickName() : "未获取到用户信息") +
                "\n " + logMap.toString());
    }

    @HybridPluginMethod
    public void getUserToken(HybridMethodParam param) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", HybridManager.get().getAppToken());
        callbackSucceed(param.getJsCallback(), map.size() > 0 ? map : null);
    }

    @HybridPluginMethod
    public void login(HybridMethodParam param) {
        // A session counts as logged in only when the flag is set and accountInfo is present. This
        // method sends no callback on either branch.
        boolean isLogin = UserSession.isLogin && UserSession.accountInfo != null;
        if (isLogin) {
            HybridManager.get().updateLoginState(UserSession.isLogin);
        } else {
            // The cast assumes the top activity is a BaseActivity. Any other activity type throws
            // ClassCastException here.
            BaseActivity activity = (BaseActivity) ActivityStack.getInstance().getTopActivity();
            new LoginNavigator(activity, activity, null);
        }
    }

}
