/*
 * Collects the settings used to start the hybrid layer. Four values are required and come from the
 * constructor; the others are optional and set through setters, most of which return the same
 * builder so calls can be chained. Package name, app version and app name are read from the
 * Application once, at construction, and setAppVersion and setAppName replace those defaults.
 * Options left unset keep their defaults: no OAID, multi-window off, the PROD environment, no init
 * listener, and development and preview applets disabled.
 */
package com.dranotec.heracles.hybrid

import android.app.Application
import com.dranotec.heracles.hybrid.provider.HeraclesHybridProvider
import com.dranotec.heracles.hybrid.utils.SystemUtils

/**
 * @Description: 初始化参数构建器
 */
@Suppress("MemberVisibilityCanBePrivate", "CanBeVal", "unused")
class InitializeParamsBuilder(
    val application: Application,
    val openid: String,
    val projectType: HybridProjectType,
    val provider: HeraclesHybridProvider
) {
    private var customOAID: String? = null
    private var enableAppletMultiWindow: Boolean = false
    private var hybridEnvironment: HybridEnvironment = HybridEnvironment.PROD
    private var appletInitListener: ((success: Boolean) -> Unit)? = null

    /** 是否开启开发版及体验版小程序 */
    private var enableOpenDevOrPreApplet: () -> Boolean = { false }

    /**
     * No setter in this class touches bundleId, so it always stays the package name that init
     * reads.
     */
    private var bundleId: String
    private var appVersion: String
    private var appName: String

    /**
     * Runs during construction, so SystemUtils is queried even when the caller later overrides the
     * version and name.
     */
    init {
        bundleId = application.packageName
        appVersion = SystemUtils.getAppVersion(application)
        appName = SystemUtils.getAppName(application)
    }

    fun getAppName(): String {
        return appName
    }

    fun getAppVersion(): String {
        return appVersion
    }

    fun getBundleId(): String {
        return bundleId
    }

    /**
     * Returns the lambda itself, not its result. The flag is worked out each time the holder
     * invokes it, so its answer can change after initialization.
     */
    fun getEnableOpenDevOrPreApplet(): () -> Boolean {
        return enableOpenDevOrPreApplet
    }

    fun getAppletInitListener(): ((success: Boolean) -> Unit)? {
        return appletInitListener
    }

    fun getCustomOAID(): String? {
        return customOAID
    }

    fun getEnableAppletMultiWindow(): Boolean {
        return enableAppletMultiWindow
    }

    fun getHybridEnvironment(): HybridEnvironment {
        return hybridEnvironment
    }

    /**
     * This overload accepts null and returns Unit. setCustomOAID(null) resolves here, while a
     * non-null String resolves to the chainable overload below.
     */
    fun setCustomOAID(customOAID: String?) {
        this.customOAID = customOAID
    }

    /**
     * 设置 applet 初始化完毕后的回调
     */
    fun setAppletInitListener(appletInitListener: ((success: Boolean) -> Unit)): InitializeParamsBuilder {
        this.appletInitListener = appletInitListener
        return this
    }

    /**
     * 是否开启开发版及体验版小程序
     */
    fun setEnableOpenDevOrPreApplet(enabled: () -> Boolean): InitializeParamsBuilder {
        this.enableOpenDevOrPreApplet = enabled
        return this
    }

    /**
     * 是否开启小程序分屏功能，默认不开启
     */
    fun setEnableAppletMultiWindow(enableAppletMultiWindow: Boolean): InitializeParamsBuilder {
        this.enableAppletMultiWindow = enableAppletMultiWindow
        return this
    }

    /**
     * 设置 App 版本号
     */
    fun setAppVersion(appVersion: String): InitializeParamsBuilder {
        this.appVersion = appVersion
        return this
    }

    /**
     * 设置 App 名称
     */
    fun setAppName(appName: String): InitializeParamsBuilder {
        this.appName = appName
        return this
    }

    /**
     * 设置自定义 OAID
     */
    fun setCustomOAID(customOAID: String): InitializeParamsBuilder {
        this.customOAID = customOAID
        return this
    }

    /**
     * 设置混合运行环境
     */
    fun setHybridEnvironment(hybridEnvironment: HybridEnvironment): InitializeParamsBuilder {
        this.hybridEnvironment = hybridEnvironment
        return this
    }
}
