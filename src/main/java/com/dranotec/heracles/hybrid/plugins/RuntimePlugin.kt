/*
 * Gives a running applet a set of script-callable methods under the plugin name "runtime": close
 * itself, read host configuration, prefetch another applet's package, store a screenshot, open
 * another applet, and open the system app-details settings page. Each method receives a
 * HybridMethodParam whose id is used as the calling applet's id and whose params carry a JSON
 * string. Results go back through callbackSucceed or callbackFailed on param.jsCallback, though
 * several paths return without any callback. Context and host settings come from the
 * HeraclesHybridManager singleton; the plugin holds no state of its own.
 */
package com.dranotec.heracles.hybrid.plugins

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.dranotec.heracles.hybrid.HeraclesHybridManager
import com.dranotec.heracles.hybrid.HeraclesHybridUtils
import com.dranotec.heracles.hybrid.applets.AppletsEnvironment
import com.dranotec.heracles.hybrid.applets.AppletsManager
import com.dranotec.heracles.hybrid.applets.AppletsHelper
import com.dranotec.heracles.hybrid.applets.ParamsBuilder
import com.dranotec.heracles.hybrid.applets.manager.AppletsIconManager
import com.dranotec.heracles.hybrid.applets.manager.AppletsScreenshotsManager
import com.dranotec.heracles.hybrid.applets.manager.AppletsSplashManager
import com.dranotec.heracles.hybrid.applets.request.AppletsRepository
import com.dranotec.heracles.hybrid.base.BaseHybridPlugin
import com.dranotec.heracles.hybrid.base.HybridMethodParam
import com.dranotec.heracles.hybrid.base.HybridPluginMethod
import com.dranotec.heracles.hybrid.download.DownloadManager
import com.dranotec.heracles.hybrid.plugins.model.ScreenshotModel
import java.io.File
import org.json.JSONObject

class RuntimePlugin(hybridPluginType: String) : BaseHybridPlugin(hybridPluginType) {

    override fun name(): String {
        return "runtime"
    }

    /**
     * 退出小程序
     */
    @HybridPluginMethod
    fun exitApplet(param: HybridMethodParam) {
        // Closes the applet whose id made the call; the script gets no callback.
        AppletsManager.closeApplet(param.id)
    }

    /**
     * 获取宿主环境配置
     */
    @HybridPluginMethod
    fun getHostAppConfig(param: HybridMethodParam) {
        val manager = HeraclesHybridManager.getInstance()

        // Each ?. step yields null when its receiver is null, so a host without a login provider
        // gives a null userInfo, which is passed to toMap unchanged.
        val userInfo: JSONObject? =
                manager.initializeParams?.provider?.loginUserInfoProvider?.loginUserInfo
        // Keys carry the hls_ prefix, and hls_os is fixed to "android" in this class.
        callbackSucceed(
                param.jsCallback, mapOf(
                "hls_appEnv" to manager.environment.environment,
                "hls_openid" to manager.getOpenid(),
                "hls_project" to manager.projectType.type,
                "hls_appVersion" to manager.appVersion,
                "hls_os" to "android",
                "hls_userInfo" to HeraclesHybridUtils.toMap(userInfo)
        )
        )
    }

    /**
     * 下载小程序
     */
    @HybridPluginMethod
    fun downloadApplet(param: HybridMethodParam) {
        // appid
        val paramMap = JSON.parseObject(param.params, MutableMap::class.java)
        // fastjson keeps each value's JSON type, so appId may be a number or a string; toString
        // makes both comparable, and only a missing key or "" fails.
        val appId = paramMap["appId"]
        if (appId == null || appId.toString().length <= 0) {
            callbackFailed(param.jsCallback, "appId not exist!")
            return
        }

        // env
        var env: Int
        val envValue = paramMap["env"]
        // Only an integer JSON value is taken as env; a string such as "1" or a missing key falls
        // back to the PROD environment.
        if (envValue is Int) {
            env = envValue
        } else {
            env = AppletsEnvironment.PROD.environment
        }

        // 下载小程序
        AppletsRepository.getInstance().getAppletInfoByAppletId(appId.toString(),
                AppletsEnvironment.getEnvironment(env), { it ->
            val context = HeraclesHybridManager.getInstance().hostPlatformContext()
            // 下载启动页
            AppletsSplashManager.downloadSplash(context, it)
            // 准备小程序基础信息
            val appletId = it.package_id
            AppletsIconManager.downloadIcon(
                    context, appletId, it.icon
            )
            // Without package info the lambda returns after the splash and icon steps, so no
            // package download starts and the script gets no callback.
            val packageInfoModel = it.packageInfo ?: return@getAppletInfoByAppletId
            // The same builder, with version, MD5 and URL, is passed to downloadAppletSucceed on
            // success, together with the saved path and whether it came from cache.
            val paramsBuilder = ParamsBuilder(context, packageInfoModel.package_id)
                    .setVersion(packageInfoModel.version)
                    .setAppletMD5(packageInfoModel.package_md5)
                    .setDownloadUrl(packageInfoModel.package_url)
            DownloadManager
                    .download(AppletsHelper.convertDownloadParamsBuilder(paramsBuilder)
                            .setOnDownloadSuccess { absolutePath, fromCache ->
                                AppletsHelper.downloadAppletSucceed(paramsBuilder, absolutePath, fromCache)
                            }
                    )
        }, {
        })

    }

    /**
     * 保存小程序截屏
     */
    @HybridPluginMethod
    fun saveScreenshotImageData(param: HybridMethodParam) {
        val screenshotModel =
                HeraclesHybridUtils.convertData(param.params, ScreenshotModel::class.java)
                        ?: return

        // A null model, an empty filepath or a missing file all end the call without a callback.
        if (TextUtils.isEmpty(screenshotModel.filepath)) {
            return;
        }
        val context = HeraclesHybridManager.getInstance().hostPlatformContext()
        // filepath is relative to the applet's www folder: for base path B, id "a1" and filepath
        // "s.png" the file is B + "a1/www/s.png". No separator is added after the base path, so it
        // must already end with one.
        val filePath = AppletsManager.getAppBasePath(context) + param.id +File.separator+
                "www"+File.separator +screenshotModel.filepath
        val screenshots = File(filePath)
        if (!screenshots.exists()) {
            return ;
        }
        AppletsScreenshotsManager.saveScreenshotImage(context, param.id, screenshots)
    }

    /**
     * 跳转其他小程序
     */
    @HybridPluginMethod
    fun jumpToApplet(param: HybridMethodParam) {

        val params = param.params
        // A null or empty params string fails without a message before JSONObject is built;
        // malformed JSON makes the org.json constructor throw.
        if (params == null || params.length == 0) {
            callbackFailed(param.jsCallback)
            return
        }
        // appid
        val jsonParam = JSONObject(param.params)
        // opt gives null for a missing key and the as? cast gives null for a non-string value;
        // both become "" and fail below.
        val appId = jsonParam?.opt("appId") as? String ?: ""
        if (appId.length == 0) {
            callbackFailed(param.jsCallback, "appId not exist!")
            return
        }
        // A jump whose target equals the caller's own id is rejected.
        if (TextUtils.equals(param.id, appId)) {
            callbackFailed(param.jsCallback, "jump opening applet is not validate!")
            return
        }
        // 通过 scheme 打开小程序
        val appletUrl =
                HeraclesHybridManager.getInstance().eventScheme + "://applet?p=" + Uri.encode(param.params)
        val appletUri = Uri.parse(appletUrl)
        HeraclesHybridManager.getInstance().parseShareToOpenApplet(appletUri)
    }

    /**
     * 跳转系统app设置中心
     */
    @HybridPluginMethod
    fun jumpAppAuthSetting(param: HybridMethodParam) {
        val context: Context = HeraclesHybridManager.getInstance().hostPlatformContext()
        HeraclesHybridUtils.sendAppletEventParams(context, getHybridPluginType())
        val intent = Intent()
        // The host platform context need not be an Activity, and starting an activity from a
        // non-Activity context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // A package: URI with the host app's own package name makes the settings screen show this
        // app's details page.
        val uri: Uri = Uri.fromParts("package", context.getPackageName(), null)
        intent.data = uri
        context.startActivity(intent)
        // Success is reported once startActivity returns, not when the user leaves the settings
        // screen.
        callbackSucceed(param.jsCallback)
    }

}
