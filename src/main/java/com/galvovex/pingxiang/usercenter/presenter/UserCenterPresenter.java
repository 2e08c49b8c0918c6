package com.galvovex.pingxiang.usercenter.presenter;

import android.app.Activity;

import com.galvovex.pingxiang.api.ApiClient;
import com.galvovex.pingxiang.memberCenter.beans.Account;
import com.galvovex.pingxiang.usercenter.view.UserCenterView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;

/** Logs the user in to the app's API with a third-party identity and answers the view. */
public class UserCenterPresenter {
    private final Activity activity;
    private final UserCenterView view;

    public UserCenterPresenter(Activity activity, UserCenterView view) {
        this.activity = activity;
        this.view = view;
    }

    /** The user center loads nothing before a login: the account itself is refreshed by UserTaskManager. */
    public void start() {
    }

    /**
     * POST thirdLogin with the platform's identity (sid, code, uType, nickName, owncity, unionid) and the
     * user's photo. The answer is the app's account; anything but a successful account ends in
     * loginComplete(null, true).
     */
    public void thirdLogin(HashMap<String, String> params, String userPhoto) {
        HashMap<String, String> form = new HashMap<>(params);
        form.put("userPhoto", userPhoto);
        view.showLoading();
        ApiClient.post("thirdLogin", form, body -> {
            if (activity.isFinishing()) {
                return;
            }
            view.hideLoading();
            if (body == null) {
                view.showNetError();
                view.loginComplete(null, true);
                return;
            }
            Account account = null;
            try {
                account = new Gson().fromJson(body, Account.class);
            } catch (JsonParseException e) {
                view.showError(e.getMessage());
            }
            view.loginComplete(account != null && account.isSuccess ? account : null, true);
        });
    }
}
