package com.dranotec.heracles.hybrid.applets

import android.content.Context
import java.io.File

/**
 * @Description: 小程序配置信息
 */
object AppletsConfig {

    //本地 applet 相关文件夹
    const val HERACLES_APPLETS = "heracles_applets"

    // applet sp 文件
    const val APPLETS_SHARED_PREFERENCES = "heracles_applets_sp_name"

    // applet 离线运行状态响应码
    const val APPLET_OFFLINE_CODE = 30001

    // 检查小程序再前台的时间间隔
    const val CHECK_MAIN_FOREGROUND_TIME = 1000 * 60 * 10

    /**
     * 获得 applets 相关文件的缓存路径
     * 没有 extraPath 就使用默认 heracles_applets 文件夹
     * 有 extraPath 就使用默认 heracles_applets 文件夹+"/"+extraPath
     * @param extraPath 在 applets 之后拼接的额外文件夹名称
     */
    @JvmStatic
    fun getParentDownloadPath(context: Context, extraPath: String? = null): String {
        // Lives under cacheDir, which the system may clear, so files here can disappear between
        // runs.
        var path = context.cacheDir.absolutePath + File.separator + HERACLES_APPLETS
        // A null or empty extraPath gives the base folder. "icon" gives
        // "<cacheDir>/heracles_applets/icon".
        if ((extraPath?.length ?: 0) > 0) {
            path += File.separator + extraPath
        }
        val appletsPath = File(path)
        // Each call creates the folder tree if it is absent, as a side effect of asking for the
        // path.
        if (!appletsPath.exists()) {
            appletsPath.mkdirs()
        }
        return path
    }

    /**
     * 获得 wgt 包的下载路径
     */
    fun getWgtDownloadPath(context: Context) = getParentDownloadPath(context)

    /**
     * 获得缓存 icon 图片的路径
     */
    fun getIconImagePath(context: Context) = getParentDownloadPath(context, "icon")

    /**
     * 获得缓存 启动屏图片 图片的路径
     */
    fun getSplashImagePath(context: Context) = getParentDownloadPath(context, "splash")

    /**
     * 获得缓存 screenshots 图片的路径
     */
    fun getScreenshotsImagePath(context: Context) = getParentDownloadPath(context, "screenshots")
}
