package com.galvovex.pingxiang.usercenter.view;

import com.galvovex.pingxiang.memberCenter.beans.Account;

/** The user center as its presenter sees it. */
public interface UserCenterView {
    /** The result of a login: the account, or null when it failed. */
    void loginComplete(Account account, boolean fromThird);

    void showError(String msg);

    void showNetError();

    void showLoading();

    void hideLoading();
}
