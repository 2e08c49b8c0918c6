/*
 * Tracks loading screens by package id through soft references to LoadingActivity and lists of
 * close callbacks. createLoadingDialog opens a screen through LoadingActivity.openLoading unless a
 * live one exists, in which case it only appends the close callback. The activity reference and
 * the first callback are stored only when the screen reports onDialogCreated, so showLoadingDialog
 * does nothing until then. hideLoadingDialog, called directly or from the screen's destroy report,
 * finishes the screen and either runs or discards that id's callbacks.
 */
package com.dranotec.heracles.hybrid.applets.manager.loading

import java.lang.ref.SoftReference

object LoadingManager {

    /**
     * Soft references can be cleared by the garbage collector, so get() may return null even while
     * the id is still a key.
     */
    private val loadingActivities: HashMap<String, SoftReference<LoadingActivity>> = HashMap()
    private val loadingCloseCallback: HashMap<String, ArrayList<() -> Unit>?> = HashMap()

    /**
     * closeCallback is captured here and recorded only in onDialogCreated, so it is never stored
     * if openLoading returns early.
     */
    private fun createLoadingActivity(packageId: String, iconUrl: String, closeCallback: (() -> Unit)?) {
        val loadingCallback = object : LoadingCallback {
            override fun onDialogCreated(packageId: String, activity: LoadingActivity) {
                loadingActivities[packageId] = SoftReference(activity)
                if (closeCallback != null) {
                    val closeCallbacks: ArrayList<() -> Unit> = loadingCloseCallback[packageId]
                        .let { if (it == null || it.size == 0) ArrayList() else it }
                    closeCallbacks.add(closeCallback)
                    loadingCloseCallback[packageId] = closeCallbacks
                }
            }

            override fun onDialogDestroy(packageId: String, closed: Boolean) {
                hideLoadingDialog(packageId, closed)
            }
        }
        LoadingActivity.openLoading(callback = loadingCallback, packageId = packageId, iconUrl = iconUrl)
    }

    fun createLoadingDialog(packageId: String, iconUrl: String = "", closeCallback: (() -> Unit)? = null): LoadingManager {
        if (loadingActivities.containsKey(packageId)) {
            val activity: LoadingActivity? = loadingActivities[packageId]?.get()
            // A cleared reference or a finishing screen is treated as absent, so a new screen is
            // requested.
            if (activity == null || activity.isFinishing) {
                createLoadingActivity(packageId = packageId, iconUrl = iconUrl, closeCallback = closeCallback)
            } else {
                if (closeCallback != null) {
                    val closeCallbacks: ArrayList<() -> Unit> = loadingCloseCallback[packageId]
                        .let { if (it == null || it.size == 0) ArrayList() else it }
                    closeCallbacks.add(closeCallback)
                    loadingCloseCallback[packageId] = closeCallbacks
                }
            }
        } else {
            createLoadingActivity(packageId = packageId, iconUrl = iconUrl, closeCallback = closeCallback)
        }
        return this
    }

    fun showLoadingDialog(packageId: String, percent: Int = 0, iconUrl: String = "") {
        if (!loadingActivities.containsKey(packageId)) {
            return
        }
        loadingActivities[packageId]?.get()?.showLoading(percent = percent, iconUrl = iconUrl)
    }

    fun hideLoadingDialog(packageId: String, closed: Boolean = false) {
        val loadingActivity: LoadingActivity? = loadingActivities.remove(packageId)?.get()
        loadingActivity?.finish()
        // Close callbacks run only for a user close. Otherwise they are dropped with the screen.
        if (!closed) {
            loadingCloseCallback.remove(packageId)
            return
        }
        // With closed true, every stored callback for the id runs once, in the order added, and
        // the list is removed first so it cannot run twice.
        val closeCallbacks: ArrayList<() -> Unit> = loadingCloseCallback.remove(packageId) ?: return
        closeCallbacks.forEach { callback: () -> Unit ->
            callback.invoke()
        }
    }
}
