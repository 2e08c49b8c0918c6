/*
 * Holds one download's source, destination and options, set through chained setters that each
 * return the same instance and read back through the getters. DownloadManager reads forceRefresh
 * and downloadHttpType before starting a request, then invokes the nullable callbacks; any
 * callback left null is skipped.
 */
package com.dranotec.heracles.hybrid.download

import com.dranotec.heracles.hybrid.code.HybridCode

/**
 * Download parameters. fileName is the name of the file saved in fileDownloadPath; that file's full
 * path is the key that merges concurrent requests.
 */
class DownloadParamsBuilder(
    val fileUrl: String,
    val fileDownloadPath: String,
    val fileName: String
) {
    /**
     * Default false: if the target file already exists, success is reported as fromCache and no
     * request is made.
     */
    private var _forceRefresh = false
    /**
     * Default APPLET; the request runs on this type's okhttpClient.
     */
    private var _downloadHttpType: DownloadHttpType = DownloadHttpType.APPLET
    private var _onDownloadPre: (() -> Unit)?=null
    private var _onDownloadSuccess: ((fileAbsolutePath: String, fromCache: Boolean) -> Unit)? = null
    /**
     * Gets a percentage of contentLength, on the UI thread; it is never called when the length is
     * unknown.
     */
    private var _onDownloadProgress: ((progress: Int) -> Unit)? = null
    private var _onDownloadFailed: ((code: HybridCode) -> Unit)? = null
    /**
     * Called instead of onDownloadPre when a download to the same path is already in flight; this
     * builder then receives that download's outcome.
     */
    private var _onDownloadLoading: (() -> Unit)? = null

    fun setForceRefresh(forceRefresh: Boolean): DownloadParamsBuilder {
        _forceRefresh = forceRefresh
        return this
    }

    fun setDownloadHttpType(downloadHttpType: DownloadHttpType): DownloadParamsBuilder {
        _downloadHttpType = downloadHttpType
        return this
    }


    fun setOnDownloadPre(onDownloadPre: (() -> Unit)?): DownloadParamsBuilder {
        _onDownloadPre = onDownloadPre
        return this
    }


    fun setOnDownloadSuccess(onDownloadSuccess: ((fileAbsolutePath: String, fromCache: Boolean) -> Unit)?): DownloadParamsBuilder {
        _onDownloadSuccess = onDownloadSuccess
        return this
    }


    fun setOnDownloadProgress(onDownloadProgress: ((progress: Int) -> Unit)?): DownloadParamsBuilder {
        _onDownloadProgress = onDownloadProgress
        return this
    }


    fun setOnDownloadFailed(onDownloadFailed: ((code: HybridCode) -> Unit)?): DownloadParamsBuilder {
        _onDownloadFailed = onDownloadFailed
        return this
    }


    fun setOnDownloadLoading(onDownloadLoading: (() -> Unit)?): DownloadParamsBuilder {
        _onDownloadLoading = onDownloadLoading
        return this
    }

    val forceRefresh get() = _forceRefresh
    val downloadHttpType get() = _downloadHttpType
    val onDownloadPre get() = _onDownloadPre
    val onDownloadSuccess get() = _onDownloadSuccess
    val onDownloadProgress get() = _onDownloadProgress
    val onDownloadFailed get() = _onDownloadFailed
    val onDownloadLoading get() = _onDownloadLoading
}
