/*
 * Callbacks a list screen receives to show loading and report errors.
 */
package com.galvovex.pingxiang.subscription.view;

public interface ListLoadingView {
    void showLoading();

    void hideLoading();

    void showError(String msg);

    void showNetError();
}
