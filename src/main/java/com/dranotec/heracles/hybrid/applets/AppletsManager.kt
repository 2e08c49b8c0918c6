/*
 * Manages uni mini-programs ("applets") on top of DCUniMPSDK. `initialize` must run first: it
 * configures the SDK, registers the JS modules, and installs the callback that routes applet
 * events to plugins. Most other entry points return early until the SDK reports it is initialized.
 * The open flows fetch online package info through AppletsRepository, download the zip with
 * DownloadManager, release it with `releaseWgtToRunPath`, and finally call `openApplet`.
 * `openApplet` stores an AppletsPluginCluster in APPLETS_CACHE under the applet id. Event
 * dispatch, `sendAppletEvent` and `closeApplet` all read that shared cache. Entries are soft
 * references, so a collected cluster makes those lookups find nothing.
 */
package com.dranotec.heracles.hybrid.applets

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.dranotec.heracles.hybrid.HeraclesHybridManager
import com.dranotec.heracles.hybrid.HeraclesHybridUtils
import com.dranotec.heracles.hybrid.HybridNetworkManager
import com.dranotec.heracles.hybrid.HybridPluginsType
import com.dranotec.heracles.hybrid.applets.manager.AppletsIconManager
import com.dranotec.heracles.hybrid.applets.manager.AppletsSplashManager
import com.dranotec.heracles.hybrid.applets.manager.loading.LoadingManager
import com.dranotec.heracles.hybrid.applets.request.AppletsRepository
import com.dranotec.heracles.hybrid.base.HybridMethodParam
import com.dranotec.heracles.hybrid.code.HybridCode
import com.dranotec.heracles.hybrid.code.OpenErrCode
import com.dranotec.heracles.hybrid.code.ReleaseErrCode
import com.dranotec.heracles.hybrid.code.SucceedCode
import com.dranotec.heracles.hybrid.download.DownloadManager
import com.dranotec.heracles.hybrid.module.HeraclesModule
import com.dranotec.heracles.hybrid.module.HeraclesWebModel
import com.dranotec.heracles.hybrid.module.UploaderModule
import com.dranotec.heracles.hybrid.stat.StatManager
import com.dranotec.heracles.hybrid.utils.FileUtils
import com.dranotec.heracles.hybrid.utils.HandlerUtils

import io.dcloud.feature.sdk.DCSDKInitConfig
import io.dcloud.feature.sdk.DCUniMPSDK
import io.dcloud.feature.sdk.Interface.IUniMP
import io.dcloud.feature.sdk.MenuActionSheetItem
import io.dcloud.feature.unimp.DCUniMPJSCallback
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration

import java.io.File
import java.lang.ref.SoftReference
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

object AppletsManager {

    /**
     * Maps applet id to its plugin cluster. `openApplet` writes it, `closeApplet` removes from it,
     * and the event callback and `sendAppletEvent` read it. Every reader goes through `?.get()`
     * because the soft reference may already be cleared. It is a plain HashMap with no locking
     * shown.
     */
    private val APPLETS_CACHE = HashMap<String, SoftReference<AppletsPluginCluster>>()

    /**
     * Serves both as the id of the custom share button added in `initialize` and as the event name
     * forwarded to the applet when that button is pressed.
     */
    private const val MENU_SHARE = "menuShare"

    /**
     * Checks installed applets against the server at most once per CHECK_MAIN_FOREGROUND_TIME
     * window. For every returned model it refreshes the offline flag. Only on Wi-Fi does it also
     * fetch the splash, the icon and the package zip. A downloaded zip is only recorded through
     * `downloadAppletSucceed`; it is neither released nor opened here.
     */
    @JvmStatic
    fun checkInstalledAppletUpdated(context: Context) {
        //获取所有版本信息
        val md5All = AppletsHelper.getAppletInstalledMD5All(context)
        if (md5All.isEmpty()) {
            return
        }
        //判断是否到达了频率限制
        val lastForegroundTime = AppletsHelper.getCheckForegroundTime(context)
        val currentTimeMillis = System.currentTimeMillis()
        // Example: if the last check was at 1000 and now is 1500, the elapsed 500 ms is compared
        // with the limit, and the method returns when it is smaller.
        if (currentTimeMillis - lastForegroundTime < AppletsConfig.CHECK_MAIN_FOREGROUND_TIME) {
            return
        }
        // Wi-Fi state is read once, before the request, and that value is used inside the async
        // result callback.
        val wifiConnected = HybridNetworkManager.isWifiConnected(context)
        // The timestamp is saved before the request is made, so a failed request still uses up the
        // current window.
        AppletsHelper.updateCheckForegroundTime(context, currentTimeMillis)

        AppletsRepository.getInstance().checkInstalledAppletUpdated(md5All, {
            it.forEach { model ->
                val appletId = model.package_id
                //没有配置id的小程序跳过
                if (appletId.isNullOrEmpty()) return@forEach

                // The flag receives true when the server status is 0 and false for any other
                // status.
                AppletsHelper.updateAppletOfflineFlag(ParamsBuilder(context, model.package_id!!), model.status == 0)
                if (!wifiConnected) {
                    return@forEach
                }
                //下载启动图
                AppletsSplashManager.downloadSplash(context, model)
                //icon下载
                AppletsIconManager.downloadIcon(context, model.package_id!!, model.icon)
                //增量下载
                model.packageInfo?.run {
                    val builder = ParamsBuilder(context, package_id)
                        .setAppletMD5(package_md5)
                        .setDownloadUrl(package_url)
                        .setVersion(version)
                    // Success only records the zip; the applet is neither released nor opened by
                    // this path.
                    DownloadManager.download(AppletsHelper.convertDownloadParamsBuilder(builder)
                        .setOnDownloadSuccess { zipPath, isTemp ->
                            AppletsHelper.downloadAppletSucceed(builder, zipPath, isTemp)
                        }
                    )
                }
            }
        })
    }

    /**
     * 关闭小程序
     */
    @JvmStatic
    fun closeApplet(appId: String): Boolean {
        if (!isInitialize()) {
            return false
        }
        if (APPLETS_CACHE.containsKey(appId)) {
            var success = false
            APPLETS_CACHE.remove(appId)?.get()?.run {
               getPlugins().forEach {
                   it.destroy()
               }
                uniMP?.run {
                    if (isRuning) {
                        closeUniMP()
                    }
                    success = true
                }
            }
            return success
        }
        return false
    }

    /**
     * 下载以及解压并且打开小程序
     */
    @JvmStatic
    fun downloadToReleaseToOpenApplet(paramsBuilder: ParamsBuilder) {
        if (!isInitialize()) {
            return
        }

        var cancelCallbackFlag = false
        //加载框
        LoadingManager.createLoadingDialog(paramsBuilder.appletId, closeCallback = {
            cancelCallbackFlag = true
        })

        val builder = AppletsHelper.convertDownloadParamsBuilder(paramsBuilder)
            .setOnDownloadPre {
                //加载框显示
                LoadingManager.showLoadingDialog(paramsBuilder.appletId, iconUrl = paramsBuilder.iconUrl)
            }.setOnDownloadLoading {
                // Entering the loading state clears an earlier cancel, so a dialog shown again can
                // still lead to opening.
                cancelCallbackFlag = false
                //加载框显示
                LoadingManager.showLoadingDialog(paramsBuilder.appletId, iconUrl = paramsBuilder.iconUrl)
            }.setOnDownloadProgress {
                //进度更新
                LoadingManager.showLoadingDialog(paramsBuilder.appletId, it, paramsBuilder.iconUrl)
                // Progress values are also forwarded to the caller's own callback, if one is set.
                paramsBuilder.onDownloadProgress?.invoke(it)
            }.setOnDownloadSuccess { zipPath, isTemp ->
                //加载框隐藏
                LoadingManager.hideLoadingDialog(paramsBuilder.appletId)
                //解压成功并打开
                AppletsHelper.downloadAppletSucceed(paramsBuilder, zipPath, isTemp)
                // The flag is inverted. A download reported as temporary passes false, which lets
                // `releaseWgtToRunPath` skip re-release when the same PROD md5 is installed. A
                // non-temporary download passes true, which always releases.
                releaseWgtToRunPath(paramsBuilder, zipPath, !isTemp) {
                    //打开小程序
                    if (!cancelCallbackFlag) {
                        openApplet(paramsBuilder)
                    }
                }
            }.setOnDownloadFailed {
                //加载框隐藏
                LoadingManager.hideLoadingDialog(paramsBuilder.appletId)
                // Download failures go only to the caller's `onFailed`; no error code is built
                // here.
                paramsBuilder.onFailed?.invoke(it)
            }

        //开始下载
        DownloadManager.download(builder)
    }

    /**
     * 获取小程序线上信息后下载、解压并打开小程序
     */
    private fun executePassAppletIdOpenApplet(builder: ParamsBuilder) {
       LoadingManager.createLoadingDialog(builder.appletId).showLoadingDialog(builder.appletId)

        //修改一下成功回调，添加一个上传成功的埋点信息
        builder.setOnOpenAppletSuccess {
            // This replaces any success callback the caller had set on the builder.
            StatManager.openAppletTrack(builder.appletId, builder.environment, SucceedCode.factoryOpen())
        }

        AppletsRepository.getInstance().getAppletInfoByAppletId(builder.appletId, builder.environment, { model ->
            //下载启动图
            AppletsSplashManager.downloadSplash(builder.context, model)
            //icon下载
            AppletsIconManager.downloadIcon(builder.context, model.package_id!!, model.icon)

            model.packageInfo?.run {
                // A config path is filled from `index_path` only when the caller left it null;
                // otherwise null is passed to the setter.
                builder.setVersion(version)
                    .setDownloadUrl(package_url)
                    .setConfigPath(if (builder.isConfigPathNull()) index_path else null)
                    .setAppletMD5(package_md5)
                    .setIconUrl(model.icon)
                //下载以及解压并打开小程序
                AppletsManager.downloadToReleaseToOpenApplet(builder)
            }
        }, {
            // On failure the offline flag is set to true only for APPLET_OFFLINE_CODE. The message
            // is toasted and the dialog is hidden.
            builder.onFailed?.invoke(it)
            AppletsHelper.updateAppletOfflineFlag(builder, it.bizCode == AppletsConfig.APPLET_OFFLINE_CODE)
            HeraclesHybridUtils.showToast(builder.context, it.bizMessage)
            LoadingManager.hideLoadingDialog(builder.appletId)
        })
    }

    /**
     * Whether file is one of the app's private files outside folder; an applet may upload only
     * the private files in its own folder.
     */
    @JvmStatic
    fun isPrivateFileOutside(context: Context, file: File, folder: File): Boolean {
        val path = file.canonicalPath
        return path.startsWith(File(context.applicationInfo.dataDir).canonicalPath + File.separator)
                && !path.startsWith(folder.canonicalPath + File.separator)
    }

    /**
     * 获取App的路径
     */
    @JvmStatic
    fun getAppBasePath(context: Context) : String? {
        // Returns null instead of calling the SDK before initialization.
        if (!isInitialize()) {
            return null
        }
        return DCUniMPSDK.getInstance().getAppBasePath(context)
    }

    /**
     * 获取小程序的版本信息
     */
    @JvmStatic
    fun getAppVersionInfo(appId: String): JSONObject? {
        if (!isInitialize()) {
            return null
        }
        return DCUniMPSDK.getInstance().getAppVersionInfo(appId)
    }

    /**
     * 获取缓存
     */
    @JvmStatic
    fun getAppletsCache(): HashMap<String, SoftReference<AppletsPluginCluster>> {
        // This is the live map, not a copy, so changes a caller makes affect event routing and
        // closing.
        return APPLETS_CACHE
    }

    /**
     * 初始化
     */
    @JvmStatic
    fun initialize() {
        // Without initialize params the SDK is never set up, and every guarded method keeps
        // returning early.
        val initializeParams = HeraclesHybridManager.getInstance().initializeParams?:return

        val uniMPSDK = DCUniMPSDK.getInstance()
        //添加分享按钮
        val menuActionSheetItem =
            MenuActionSheetItem("分享", MENU_SHARE)
        val menuActionSheetItems: MutableList<MenuActionSheetItem> = ArrayList()
        menuActionSheetItems.add(menuActionSheetItem)
        // Background mode follows the multi-window setting. The action sheet holds exactly one
        // extra item, the share button.
        val builder = DCSDKInitConfig.Builder()
            .setEnableBackground(HeraclesHybridManager.getInstance().enableAppletMultiWindow())
            .setMenuActionSheetItems(menuActionSheetItems) //设置菜单中的自定义按钮
        val oaid = HeraclesHybridManager.getInstance().customOAID
        // A custom OAID is passed only when it is non-null and non-empty.
        if (oaid != null && oaid.isNotEmpty()) {
            builder.setCustomOAID(oaid)
        }
        uniMPSDK.initialize(
            initializeParams.application,
            builder.build()
        ) {
            // The SDK's init result is forwarded to the host's listener, if one was given.
            initializeParams.getAppletInitListener()?.invoke(it)
        }
        // Each module is registered under its class simple name, so renaming a class changes the
        // name JS must use.
        listOf(HeraclesModule::class.java, HeraclesWebModel::class.java, UploaderModule::class.java).forEach { uniMPSDK.registerUniModule(it.simpleName, it) }

        //监听胶囊菜单按钮点击事件
        uniMPSDK.setCapsuleMenuButtonClickCallBack { appId: String? ->
            sendAppletEvent(appId!!, "capusleMenu")
        }
        // Only the share button is forwarded to the applet; any other button id is ignored.
        uniMPSDK.setDefMenuButtonClickCallBack { appId: String, buttonId: String ->
            if (buttonId == MENU_SHARE) {
                sendAppletEvent(appId, MENU_SHARE)
            }
        }
        //注册回调
        uniMPSDK.setOnUniMPEventCallBack { appId, event: String, data: Any?, jsCallback: DCUniMPJSCallback ->
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(event) && APPLETS_CACHE.containsKey(appId)) {
                // `dataString` stays null when data is null, of an unhandled type, or fails to
                // parse. The event is still dispatched in that case.
                var dataString: String? = null
                // Stays -1003 when the event's scheme does not match or the cluster has been
                // collected.
                var code = -1003 //scheme不匹配或小程序未缓存时的错误码

                //组装数据
                try {
                    if (data != null) {
                        //按数据类型分别转换为字符串
                        if (data is String) {
                            dataString = data
                        } else if (data is JSONObject) {
                            // An org.json payload must hold a "data" object whose values are all
                            // objects. One non-object value throws, and the catch drops the whole
                            // payload.
                            val jsonObject = data.getJSONObject("data")
                            val param = HashMap<String, JSONObject>()
                            for (key in jsonObject.keys()) {
                                param[key] = jsonObject.getJSONObject(key)
                            }
                            dataString = JSON.toJSONString(param)
                        } else if (data is com.alibaba.fastjson.JSONObject) {
                            // For a fastjson payload only its "data" field is forwarded, or null
                            // when that field is absent.
                            dataString = data.getJSONObject("data")?.toJSONString()
                        }
                    }
                }catch (e : Exception) {
                    //解析失败时不传递数据
                }

                //构建回调参数
                val uri = Uri.parse(event)
                // Wraps the SDK callback so plugins and the error reply below share one reply
                // path.
                val hybridJsCallback = AppletsJsCallback(jsCallback)

                // The event string is read as a URI. Its scheme must equal the configured
                // `eventScheme`, its host picks the plugin and its last path segment picks the
                // method. Example: `<scheme>://camera/photo/take` selects host "camera" and method
                // "take".
                if (uri.scheme == HeraclesHybridManager.getInstance().eventScheme) {
                    val pluginCluster = APPLETS_CACHE[appId]?.get()
                    pluginCluster?.run {
                        // The method is called on the cached cluster with the applet id, the raw
                        // event, the converted data and the wrapped callback.
                        val executeResult = execute(
                            uri.host,
                            uri.lastPathSegment,
                            HybridMethodParam(appId, event, dataString, hybridJsCallback)
                        )
                        // The first pair value false gives -1001. Otherwise, the second value
                        // false gives -1002. Both true gives 0.
                        code = when {
                            !executeResult.first -> {
                                -1001
                            }
                            !executeResult.second -> {
                                -1002
                            }
                            else -> {
                                0
                            }
                        }
                    }
                }

                // With code 0 nothing is replied here; any reply is left to the code that
                // `execute` handed the callback to.
                if (code != 0) {
                    // The error reply echoes the original event string as its data, alongside the
                    // code and its message from `codeToMsg`.
                    hybridJsCallback.callback(mapOf("code" to code, "msg" to AppletsHelper.codeToMsg(code), "data" to event))
                }
            }
        }
    }

    /**
     * 判断是否存在对应id的小程序
     */
    @JvmStatic
    fun isExistsApp(appId: String) : Boolean {
        // Unlike most methods here, this calls the SDK without checking initialization first.
        return DCUniMPSDK.getInstance().isExistsApp(appId)
    }

    /**
     * 是否初始化成功
     */
    @JvmStatic
    fun isInitialize() : Boolean {
        return DCUniMPSDK.getInstance().isInitialize
    }

    /**
     * 版本小于26时特殊处理的逻辑
     */
    @JvmStatic
    private fun isVersionLessThan26(builder: ParamsBuilder): Boolean {
        // On API 26 and above it returns false, and the caller continues with its normal flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return false
        }
        // Below API 26 it returns true at once and continues asynchronously. If the installed md5
        // matches the online md5, the installed copy is opened. Otherwise the package is
        // downloaded again; if the applet was installed, its files are deleted first. No loading
        // dialog is shown before this request.
        AppletsRepository.getInstance().getAppletInfoByAppletId(builder.appletId, builder.environment, {
            //下载启动图
            AppletsSplashManager.downloadSplash(builder.context, it)
            //icon下载
            AppletsIconManager.downloadIcon(builder.context, it.package_id!!, it.icon)

            it.packageInfo?.run {
                builder.setVersion(version)
                    .setDownloadUrl(package_url)
                    .setConfigPath(if (builder.isConfigPathNull()) index_path else null)
                    .setAppletMD5(package_md5)
                    .setIconUrl(it.icon)

                if (isExistsApp(builder.appletId)) {
                    //按线上信息设置运行环境后读取已安装的md5
                    val appletMD5 = AppletsHelper.getAppletInstalledMD5(builder.setEnvironment(AppletsEnvironment.getEnvironment(environment)))
                    if (!TextUtils.equals(appletMD5, package_md5)) {
                        //md5信息不同，清除缓存
                        FileUtils.deleteFileOrDirectory(
                            "${builder.context.filesDir}/apps/${builder.appletId}"
                        )
                        //下载以及解压并且打开小程序
                        downloadToReleaseToOpenApplet(builder)
                    }else {
                        //打开小程序
                        openApplet(builder)
                    }
                }else {
                    //下载以及解压并且打开小程序
                    downloadToReleaseToOpenApplet(builder)
                }
            }
        }, {
            //刷新环境
            val isNotExists = it.bizCode == AppletsConfig.APPLET_OFFLINE_CODE
            AppletsHelper.updateAppletOfflineFlag(builder,isNotExists)
            if (isNotExists) {
                // The event is posted 100 ms later on the UI thread. `sendAppletEvent` drops it
                // unless the applet is cached and running.
                HandlerUtils.runOnUIThread({
                    //检测是不是挂了，并且发送通知挂了
                    sendAppletEvent(builder.appletId, "appletOffline")
                }, 100)
            }else {
                HeraclesHybridUtils.showToast(builder.context, it.bizMessage)
            }

        })
        return true
    }

    /**
     * 打开小程序
     */
    @JvmStatic
    fun openApplet(paramsBuilder: ParamsBuilder) {
        // Before initialization nothing is opened and no callback is called.
        if (!isInitialize()) {
            return
        }
        try {
            val uniMP = DCUniMPSDK.getInstance()
                .openUniMP(paramsBuilder.context, paramsBuilder.appletId, paramsBuilder.openConfiguration)
            // A new cluster, built with the applet plugins, replaces any earlier entry for this
            // id.
            APPLETS_CACHE[paramsBuilder.appletId] = SoftReference(
                AppletsPluginCluster(
                    paramsBuilder.context,
                    HeraclesHybridManager.getInstance().getHybridPlugins(HybridPluginsType.APPLET_PLUGIN),
                    uniMP
                )
            )
            // The success callback runs only after the cluster is cached, so events from the
            // applet can already be routed.
            paramsBuilder.onOpenAppletSuccess?.invoke()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception from opening or caching becomes an OpenErrCode carrying the exception
            // message.
            paramsBuilder.onFailed?.invoke(OpenErrCode().setBizMessage(e.message))
        }
    }

    /**
     * 仅传递了一个appId，获取这个小程序的线上版本，并且保持到最新并且打开小程序
     */
    @JvmStatic
    fun passAppletIdOpenApplet(builder: ParamsBuilder) {
        //默认安装上异常处理函数
        builder.setOnFailed {
            //小程序打开失败埋点
            StatManager.openAppletTrack(builder.appletId, builder.environment, it as HybridCode)
        }

        //当手机版本小于8.0的时候，使用单独处理的逻辑
        if (isVersionLessThan26(builder)) return

        //当小程序挂了之后刷新一下最新状态
        if (AppletsHelper.getAppletOfflineFlag(builder)) {
            //当环境不存在的时候，需要解压缩环境
            executePassAppletIdOpenApplet(builder)
            // An offline flag always forces a fresh lookup, even when a local copy exists.
            return
        }

        // The installed-applet check is made only after `releaseOnlineAppletByCheckInstalledInfo`
        // calls back.
        AppletsHelper.releaseOnlineAppletByCheckInstalledInfo(builder, {
            if (isExistsApp(builder.appletId)) {
                //修改一下成功回调，添加一个上传成功的埋点信息
                builder.setOnOpenAppletSuccess {
                    StatManager.openAppletTrack(builder.appletId, builder.environment, SucceedCode.factoryOpenCache())
                    //小程序已经存在，检查没安装过或者线上安装的版本编号不等于现在持有的版本编号
                    AppletsRepository.getInstance().getAppletInfoByAppletId(
                        builder.appletId,
                        builder.environment,
                        { model ->
                            //下载启动图
                            AppletsSplashManager.downloadSplash(builder.context, model)
                            //icon下载
                            AppletsIconManager.downloadIcon(
                                builder.context,
                                model.package_id!!,
                                model.icon
                            )

                            //当前版本的md5编号和最后拿到的json里面的md5编号不一致，重新进行增量更新
                            model.packageInfo?.run {
                                // Sets the online environment on the builder first, because the
                                // installed md5 is looked up per environment.
                                val installedAppletMD5 = AppletsHelper.getAppletInstalledMD5(
                                    builder.setEnvironment(AppletsEnvironment.getEnvironment(environment))
                                )
                                // Matching md5s mean the installed package is current, so nothing
                                // is downloaded.
                                if (TextUtils.equals(installedAppletMD5, package_md5)) {
                                    return@run
                                }
                                builder.setVersion(version)
                                    .setDownloadUrl(package_url)
                                    .setConfigPath(if (builder.isConfigPathNull()) index_path else null)
                                    .setAppletMD5(package_md5)
                                    .setIconUrl(model.icon)

                                // Forces a fresh download. Each progress value is sent to the
                                // running applet as a "packageDownload" event carrying "progress".
                                DownloadManager.download(
                                    AppletsHelper.convertDownloadParamsBuilder(builder)
                                        .setForceRefresh(true)
                                        .setOnDownloadProgress {
                                            //进度更新
                                            sendAppletEvent(builder.appletId, "packageDownload", mapOf("progress" to it))
                                        }
                                        .setOnDownloadSuccess { zipPath, isTemp ->
                                            //解压成功并打开
                                            AppletsHelper.downloadAppletSucceed(builder, zipPath, isTemp)
                                            // The new package is released while the old one keeps
                                            // running. After release, a "runtimeUpdate" event is
                                            // posted 100 ms later, and nothing reopens the applet
                                            // here.
                                            releaseWgtToRunPath(builder, zipPath, !isTemp) {
                                                //更新新的小程序
                                                HandlerUtils.runOnUIThread({
                                                    //提示现在有新版本了，点击重启小程序
                                                    sendAppletEvent(builder.appletId, "runtimeUpdate")
                                                }, 100)
                                            }
                                        }
                                )
                            }
                        },
                        {
                            //刷新环境
                            val isNotExists = it.bizCode == AppletsConfig.APPLET_OFFLINE_CODE
                            // The offline flag is refreshed from the lookup failure, so the next
                            // open takes the fresh-lookup path when it is true.
                            AppletsHelper.updateAppletOfflineFlag(builder,isNotExists)
                            //环境不存在
                            if (isNotExists) {
                                HandlerUtils.runOnUIThread({
                                    sendAppletEvent(builder.appletId, "appletOffline")
                                }, 100)
                            }else {
                                //当信息获取失败的时候弹出一个toast
                                HeraclesHybridUtils.showToast(builder.context, it.bizMessage)
                            }
                        }
                    )
                }
                // Opens the installed copy without waiting for the online check started in the
                // success callback above.
                openApplet(builder)
            } else {
                //当环境不存在的时候，需要解压缩环境
                executePassAppletIdOpenApplet(builder)
            }
        })
    }

    /**
     * 预下载信息
     */
    @JvmStatic
    fun preDownloadWgtAndIcon(context: Context) {
        //统一下载小程序和icon图
        AppletsRepository.getInstance().getPreloadAppletList({
            // Models without a package id are skipped. Each remaining model gets its splash and
            // package downloaded, with no Wi-Fi check here.
            it.forEach { model ->
                val appletId = model.package_id
                //没有配置id的小程序跳过
                if (appletId.isNullOrEmpty()) return@forEach

                //下载启动图
                AppletsSplashManager.downloadSplash(context, model)

                model.packageInfo?.run {
                    //下载小程序增量包
                    val builder = ParamsBuilder(context, package_id)
                        .setVersion(version)
                        .setAppletMD5(package_md5)
                        .setDownloadUrl(package_url)

                    //增量下载
                    val downloadBuilder = AppletsHelper.convertDownloadParamsBuilder(builder)
                        .setOnDownloadSuccess { zipPath, isTemp ->
                            AppletsHelper.downloadAppletSucceed(builder, zipPath, isTemp)
                        }
                    // The zip is only recorded, not released or opened.
                    DownloadManager.download(downloadBuilder)
                }
            }
        })

        //统一下载一次icon
        AppletsIconManager.preDownloadIcons(context)
    }

    /**
     * 释放解压后的小程序资源，释放成功后就可以使用
     * @param wgtPath 解压包的路径，路径只能是文件路径
     * @param isTemp 为false且已安装相同md5的线上版本时不再重新释放
     * @param onReleased 释放成功后的回调
     */
    @JvmStatic
    fun releaseWgtToRunPath(
        paramsBuilder: ParamsBuilder,
        wgtPath: String,
        isTemp : Boolean = true,
        onReleased : (() -> Unit)? = null
    ) {
        // Before initialization nothing is released and neither callback runs.
        if (!isInitialize()) {
            return
        }

        //判断md5是否有变化，没有变化不需要重新解压缩
        if (!isTemp && isExistsApp(paramsBuilder.appletId)
            && paramsBuilder.appletMD5.equals(AppletsHelper.getAppletInstalledMD5(paramsBuilder), true)
            && AppletsEnvironment.PROD.environment == paramsBuilder.environment.environment
        ) {
            // The skip needs four conditions: a non-temporary release, an installed app, an md5
            // equal to the installed one ignoring case, and the PROD environment. Example: "abc"
            // against installed "ABC" in PROD skips. In any non-PROD environment the package is
            // always re-released.
            onReleased?.invoke()
            return
        }

        val releaseConfig = UniMPReleaseConfiguration()
        releaseConfig.wgtPath = wgtPath
        // The release password comes from the builder and is handed to the SDK along with the zip
        // path.
        releaseConfig.password = paramsBuilder.releaseWgtPassword

        //异常捕获
        try {
            // A result code of 1 is the only one treated as success. Any other code becomes a
            // ReleaseErrCode with that code and the message serialized as JSON.
            DCUniMPSDK.getInstance()
                .releaseWgtToRunPath(paramsBuilder.appletId, releaseConfig) { code: Int, msg: Any? ->
                    if (code == 1) {
                        //更新md5安装信息
                        AppletsHelper.updateAppletInstallVersion(paramsBuilder)
                        // The install version is recorded before `onReleased`, so callbacks that
                        // read the installed md5 already see the new value.
                        onReleased?.invoke()
                    } else {
                        paramsBuilder.onFailed?.invoke(ReleaseErrCode().setBizCode(code).setBizMessage(JSON.toJSONString(msg)))
                    }
                }
        } catch (e: Exception) {
            // Synchronous exceptions from the SDK call are reported through the same `onFailed`
            // path, with the exception message.
            paramsBuilder.onFailed?.invoke(ReleaseErrCode().setBizMessage(e.message))
        }
    }

    /**
     * 通知小程序事件
     */
    @JvmStatic
    fun sendAppletEvent(appId: String, event: String, data: Any? = HashMap<String, Any>()) {
        if (!isInitialize()) {
            return
        }
        // Returns silently when the applet is not cached, its cluster was collected, or the
        // cluster has no uniMP.
        val uniInstance = APPLETS_CACHE[appId]?.get()?.uniMP?:return
        sendAppletEvent(uniInstance, event, data)
    }

    @JvmStatic
    fun startActivityForAppletTask(appId: String, intent: Intent) {
        // Gives Java callers a two-argument form; Kotlin default arguments are not visible from
        // Java without @JvmOverloads. It uses -1 for both the request code and the page index.
        startActivityForAppletTask(appId, intent, -1, -1)
    }

    @JvmStatic
    fun startActivityForAppletTask(appId: String, intent: Intent, requestCode: Int = -1, toRunPageIndex: Int = -1) {
        // The intent is started inside the applet's own task through the SDK.
        DCUniMPSDK.getInstance().startActivityForUniMPTask(appId, intent, requestCode, toRunPageIndex)
    }

    /**
     * 通知小程序事件
     */
    @JvmStatic
    fun sendAppletEvent(uniMPInstance: IUniMP, event: String, data: Any? = HashMap<String, Any>()) {
        // Events are dropped unless the SDK is initialized and the instance is running.
        if (!isInitialize() || !uniMPInstance.isRuning) {
            return
        }
        // Data is serialized with fastjson; the default empty map is sent as `{}`.
        uniMPInstance.sendUniMPEvent(event, JSON.toJSONString(data))
    }
}
