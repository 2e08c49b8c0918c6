/*
 * Notified, by dialog id, when a loading dialog is created or destroyed.
 */
package com.dranotec.heracles.hybrid.applets.manager.loading;

/**
 * js层Loading回调方法
 */
public interface LoadingCallback {

    void onDialogCreated(String id, LoadingActivity loadingActivity);

    void onDialogDestroy(String id, boolean cancel);

}
