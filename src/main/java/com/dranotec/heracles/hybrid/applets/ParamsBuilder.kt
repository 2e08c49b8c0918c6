/*
 * Collects what is needed to open one applet: download and verification values, callbacks, and a
 * UniMPOpenConfiguration whose extraData JSON carries hls_-prefixed context to the applet. The
 * init block fills extraData with host-wide values from the HeraclesHybridManager singleton, and
 * the chained setters then add or overwrite entries. Every property has a private setter, so
 * callers can read it but change it only through the set methods, each of which returns the
 * builder for chaining.
 */
package com.dranotec.heracles.hybrid.applets

import android.content.Context

import com.dranotec.heracles.hybrid.BuildConfig
import com.dranotec.heracles.hybrid.HeraclesHybridManager
import com.dranotec.heracles.hybrid.applets.manager.AppletsSplashManager

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration

import org.json.JSONObject

class ParamsBuilder(val context: Context, val appletId: String) {
    var appletMD5: String = ""
        private set
    var iconUrl: String = ""
        private set
    var version = "1.0"
        private set
    var environment: AppletsEnvironment = AppletsEnvironment.PROD
        private set
    var downloadUrl = ""
        private set
    var releaseWgtPassword = ""
        private set

    var onDownloadProgress: ((Any) -> Unit)? = null
        private set
    var onDownloadSuccess: ((String, Boolean) -> Unit)? = null
        private set
    var onOpenAppletSuccess: (() -> Unit)? = null
        private set
    var onFailed: ((Any) -> Unit)? = null
        private set
    var openConfiguration: UniMPOpenConfiguration = UniMPOpenConfiguration()
        private set

    /**
     * True only when neither path nor redirectPath was set. setConfigPath sets both together and
     * ignores null or empty input, so this in effect tells whether a start page was given.
     */
    fun isConfigPathNull(): Boolean = openConfiguration.path == null && openConfiguration.redirectPath == null

    fun setAppletMD5(appletMD5: String) = apply { this.appletMD5 = appletMD5 }
    /**
     * Nests the map as one JSONObject under extraKey, keeping the values as they are. A null or
     * empty map changes nothing, and a repeated key, including one of the hls_ keys, replaces the
     * earlier entry.
     */
    fun setConfigExtraData(extraKey: String, params: Map<String, Any>?) = apply {
        if (params != null && !params.isNullOrEmpty()) {
            val extraData = JSONObject()
            params.keys.forEach {
                extraData.put(it, params[it])
            }
            this.openConfiguration.extraData.put(extraKey, extraData)
        }
    }

    fun setConfigPath(configPath: String?) = apply {
        if (configPath != null && configPath.isNotEmpty()) {
            this.openConfiguration.path = configPath
            this.openConfiguration.redirectPath = configPath
        }
    }

    fun setConfigSplashClass(splashClass : Class<out IDCUniMPAppSplashView>) = apply {
        this.openConfiguration.splashClass = splashClass
    }

    fun setDownloadUrl(downloadUrl: String) = apply { this.downloadUrl = downloadUrl }
    /**
     * Null keeps the PROD default. Otherwise both the property and the hls_mpEnv entry written in
     * init are overwritten.
     */
    fun setEnvironment(environment: AppletsEnvironment?) = apply {
        if (null != environment) {
            this.openConfiguration.extraData.put("hls_mpEnv", environment.environment)
            this.environment = environment
        }
    }
    /**
     * Unlike setConfigExtraData, each value is stored in its string form, so 3 becomes "3". The
     * object always goes under hls_query, replacing any earlier one.
     */
    fun setExtraQueryParams(params: Map<String, Any>? = null) = apply {
        if (params != null && !params.isNullOrEmpty()) {
            val query = JSONObject()
            params.keys.forEach {
                query.put(it, params[it].toString())
            }
            this.openConfiguration.extraData.put("hls_query", query)
        }
    }
    fun setIconUrl(iconUrl: String) = apply { this.iconUrl = iconUrl }
    fun setOnDownloadProgress(callback: ((Any) -> Unit)?) = apply { this.onDownloadProgress = callback }
    fun setOnDownloadSuccess(callback: ((String, Boolean) -> Unit)?) = apply { this.onDownloadSuccess = callback }
    fun setOnFailed(callback: ((Any) -> Unit)?) = apply { this.onFailed = callback }
    fun setOnOpenAppletSuccess(callback: (() -> Unit)?) = apply { this.onOpenAppletSuccess = callback }
    fun setReleaseWgtPassword(releaseWgtPassword: String) = apply { this.releaseWgtPassword = releaseWgtPassword }
    fun setVersion(version: String) = apply { this.version = version }

    /**
     * This runs after the property initializers above, so openConfiguration already exists and
     * environment still holds PROD when hls_mpEnv is first written.
     */
    init {
        this.openConfiguration.splashClass = AppletsSplashManager.getSplashClass()

        // Replaces whatever extraData the new configuration carried, so every later put writes
        // into this builder's own object.
        this.openConfiguration.extraData = JSONObject()
        val instance = HeraclesHybridManager.getInstance()
        this.openConfiguration.extraData.put("hls_appEnv", instance.environment.environment)
        this.openConfiguration.extraData.put("hls_openid", instance.openid)
        this.openConfiguration.extraData.put("hls_project", instance.projectType.type)
        this.openConfiguration.extraData.put("hls_appVersion", instance.appVersion)
        this.openConfiguration.extraData.put("hls_appName", instance.appName)
        this.openConfiguration.extraData.put("hls_os", "android")
        this.openConfiguration.extraData.put("hls_mpEnv", this.environment.environment)
        this.openConfiguration.extraData.put("hls_sdkVersion", BuildConfig.HYBRID_VERSION_NAME)

        // hls_userInfo is added only when initialization params exist; otherwise the key is simply
        // absent.
        instance.initializeParams?.let {
            this.openConfiguration.extraData.put("hls_userInfo", it.provider.loginUserInfoProvider.loginUserInfo)
        }
    }
}
