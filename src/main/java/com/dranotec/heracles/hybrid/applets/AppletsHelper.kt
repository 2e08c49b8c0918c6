/*
 * Keeps per-applet records in one private SharedPreferences file and manages the .wgt packages in
 * the download folder. A key is a marker joined to the applet id by "#*!". The offline key also
 * carries the current environment. Download and install records store "md5#*!version".
 * convertDownloadParamsBuilder prepares a download and removes this applet's other packages.
 * downloadAppletSucceed records the finished download. releaseOnlineAppletByCheckInstalledInfo
 * compares the download record with the install record to decide whether a cached package is
 * released before the caller's callback runs. Real version numbers are only recorded in
 * production.
 */
package com.dranotec.heracles.hybrid.applets

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.dranotec.heracles.hybrid.HeraclesHybridManager
import com.dranotec.heracles.hybrid.download.DownloadHttpType
import com.dranotec.heracles.hybrid.download.DownloadParamsBuilder
import com.dranotec.heracles.hybrid.utils.FileUtils
import java.io.File

/**
 * @Description: 小程序工具类
 */
object AppletsHelper {

    /**
     * Keys and values are split on this separator, so the applet ids, MD5s and versions placed
     * between separators must not contain it.
     */
    private const val DIVISION = "#*!"
    private const val FIRST_DOWNLOAD_KEY = "#DOWNLOAD"
    private const val FIRST_INSTALLED_KEY = "#INSTALLED"
    private const val FIRST_OFFLINE_KEY = "#OFFLINE"
    private const val CHECK_FOREGROUND_TIME_KEY = "#CHECK_FOREGROUND_TIME"

    /**
     * 小程序响应码返回消息说明
     */
    @JvmStatic
    fun codeToMsg(code: Int): String {
        // Any code besides the four listed errors, including unknown ones, gets the same success
        // text as 0.
        return when (code) {
            0 -> "执行成功"
            -1001 -> "插件不存在"
            -1002 -> "插件方法不存在"
            -1003 -> "插件URL非法"
            -1004 -> "业务逻辑执行错误"
            else -> "执行成功"
        }
    }

    /**
     * 转换小程序下载配置
     * @param paramsBuilder 参数配置
     */
    @JvmStatic
    fun convertDownloadParamsBuilder(paramsBuilder: ParamsBuilder): DownloadParamsBuilder {
        // The file is named "<appletId>_<md5>.wgt" inside the shared wgt folder. For example, id
        // "a1" with MD5 "ff" gives "a1_ff.wgt", the name the release step later rebuilds from the
        // download record.
        val downloadParamsBuilder =
            DownloadParamsBuilder(paramsBuilder.downloadUrl, AppletsConfig.getWgtDownloadPath(paramsBuilder.context), "${paramsBuilder.appletId}_${paramsBuilder.appletMD5}.wgt")
                .setDownloadHttpType(DownloadHttpType.APPLET)
        // 删除已存在的不是当前要更新版本的 applet 压缩包
        val downloadPath = File(AppletsConfig.getWgtDownloadPath(paramsBuilder.context))
        if (downloadPath.exists()) {
            val childrenFiles: Array<out File>? = downloadPath.listFiles()
            childrenFiles?.forEach {
                // Keeps the target file and deletes matching older packages. With target
                // a1_ff.wgt, an existing a1_ee.wgt is deleted and a1_ff.wgt is left in place.
                if (it.isFile && it.name.startsWith(paramsBuilder.appletId) && it.name.endsWith(".wgt") && !TextUtils.equals(it.name, downloadParamsBuilder.fileName)) {
                    FileUtils.deleteFileOrDirectory(it.absolutePath)
                }
            }
        }
        return downloadParamsBuilder
    }

    /**
     * 小程序下载成功
     * @param paramsBuilder 参数配置
     * @param absolutePath 小程序下载后文件路径
     * @param hasUpdateFlag 是否有更新包
     */
    @JvmStatic
    fun downloadAppletSucceed(paramsBuilder: ParamsBuilder, absolutePath: String, hasUpdateFlag: Boolean) {
        // The caller's success handler runs before the download record is updated.
        paramsBuilder.onDownloadSuccess?.invoke(absolutePath, hasUpdateFlag)
        updateAppletDownloadVersion(paramsBuilder)
    }

    @JvmStatic
    fun getAppletsSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(AppletsConfig.APPLETS_SHARED_PREFERENCES, Context.MODE_PRIVATE)
    }

    /**
     * 获得 applet 已缓存下载的版本
     * @param paramsBuilder 参数配置
     */
    @JvmStatic
    fun getAppletDownloadVersion(paramsBuilder: ParamsBuilder): String {
        // Returns an empty string when nothing has been recorded for this applet.
        return getAppletsSharedPreferences(paramsBuilder.context).getString("$FIRST_DOWNLOAD_KEY$DIVISION${paramsBuilder.appletId}", "") ?: ""
    }

    /**
     * 获得 applet 已安装的版本信息
     * @param paramsBuilder 参数配置
     */
    @JvmStatic
    fun getAppletInstallVersion(paramsBuilder: ParamsBuilder): String {
        return getAppletsSharedPreferences(paramsBuilder.context).getString("$FIRST_INSTALLED_KEY$DIVISION${paramsBuilder.appletId}", "") ?: ""
    }

    /**
     * 获得 applet 已安装的版本 MD5
     * @param paramsBuilder 参数配置
     */
    @JvmStatic
    fun getAppletInstalledMD5(paramsBuilder: ParamsBuilder): String {
        val installVersionStr = getAppletInstallVersion(paramsBuilder)
        var result = ""
        if (installVersionStr.isNotEmpty()) {
            val installArr = installVersionStr.split(DIVISION)
            // split always returns at least one element, so index 0 exists even without a
            // separator. For example, "ff#*!" gives "ff".
            result = installArr[0]
        }
        return result
    }

    /**
     * 获得 applet 已安装的所有版本 MD5 信息
     */
    @JvmStatic
    fun getAppletInstalledMD5All(context: Context): MutableList<HashMap<String, String>> {
        val result = mutableListOf<HashMap<String, String>>()
        val appletsSharedPreferences: SharedPreferences = getAppletsSharedPreferences(context)
        // Scans every key in the file. An install key splits into ["#INSTALLED", id], so key
        // "#INSTALLED#*!a1" with value "ff#*!1.2" adds packageId a1 and md5 ff. Values without a
        // separator are skipped, but the non-production form "ff#*!" still splits into two parts
        // and is included.
        for (key: String in appletsSharedPreferences.all.keys) {
            if (key.isNotEmpty() && key.contains(FIRST_INSTALLED_KEY)) {
                val keyArr = key.split(DIVISION)
                if (keyArr.size > 1) {
                    val value: String = appletsSharedPreferences.all[key].toString()
                    val valueArr = value.split(DIVISION)
                    if (valueArr.size > 1) {
                        result.add(hashMapOf("packageId" to keyArr[1], "md5" to valueArr[0]))
                    }
                }
            }
        }
        return result
    }

    /**
     * 获得 applet 是否离线运行标识
     */
    @JvmStatic
    fun getAppletOfflineFlag(paramsBuilder: ParamsBuilder): Boolean {
        // The key includes the current environment name, so one applet has a separate offline flag
        // per environment. It reads false until a flag is written.
        return getAppletsSharedPreferences(paramsBuilder.context).getBoolean(
            "$FIRST_OFFLINE_KEY$DIVISION${paramsBuilder.appletId}$DIVISION${HeraclesHybridManager.getInstance().getEnvironment().getEnvironment()}",
            false
        )
    }

    /**
     * Compares dotted versions part by part: numeric parts as numbers, others as text, a missing
     * part as "0". Greater than 0 when version is the newer one.
     */
    private fun compareVersion(version: String, other: String): Int {
        val parts = version.split(".")
        val otherParts = other.split(".")
        for (i in 0 until maxOf(parts.size, otherParts.size)) {
            val part = parts.getOrElse(i) { "0" }
            val otherPart = otherParts.getOrElse(i) { "0" }
            val number = part.toLongOrNull()
            val otherNumber = otherPart.toLongOrNull()
            // Worked cases: "1.10" against "1.9" compares 10 with 9 and is positive; "1.0" against
            // "1" pads the missing part with "0" and returns 0; "1.a" against "1.b" falls back to
            // text comparison.
            val result = if (number != null && otherNumber != null) number.compareTo(otherNumber) else part.compareTo(otherPart)
            if (result != 0) return result
        }
        return 0
    }

    /**
     * 更新 applet 已下载的版本信息，已记录的版本不低于当前版本时不更新
     */
    @JvmStatic
    fun updateAppletDownloadVersion(paramsBuilder: ParamsBuilder) {
        // 只有在生产环境下，才能缓存 applet 已下载的信息
        if (!(HeraclesHybridManager.getInstance().hasProdEnvironment() && paramsBuilder.environment == AppletsEnvironment.PROD)) return
        // Versions compare part by part, numeric parts as numbers, so "1.10.0" counts as newer
        // than "1.9.0".
        val downloadVersionStr = getAppletDownloadVersion(paramsBuilder)
        // With no record, or a record lacking a version part, the new record is written without
        // any comparison.
        if (downloadVersionStr.isNotEmpty()) {
            val downloadArr = downloadVersionStr.split(DIVISION)
            if (downloadArr.size > 1) {
                // Stored 1.9.0 with incoming 1.10.0 writes the new record. An incoming 1.9.0 with
                // a different MD5 does not.
                if (compareVersion(paramsBuilder.version, downloadArr[1]) <= 0) return
            }
        }
        getAppletsSharedPreferences(paramsBuilder.context).edit()
            .putString("$FIRST_DOWNLOAD_KEY$DIVISION${paramsBuilder.appletId}", "${paramsBuilder.appletMD5}$DIVISION${paramsBuilder.version}")
            .apply()
    }

    /**
     * 更新安装 applet 安装后的 version 信息
     */
    @JvmStatic
    fun updateAppletInstallVersion(paramsBuilder: ParamsBuilder) {
        // 只有在生产环境下，才能记录 applet 安装的版本号
        val version = if (HeraclesHybridManager.getInstance().hasProdEnvironment() && paramsBuilder.environment == AppletsEnvironment.PROD) paramsBuilder.version else ""
        // Outside production the stored value is "md5#*!" with an empty version.
        // releaseOnlineAppletByCheckInstalledInfo treats such a record like a missing install.
        getAppletsSharedPreferences(paramsBuilder.context).edit().putString("$FIRST_INSTALLED_KEY$DIVISION${paramsBuilder.appletId}", "${paramsBuilder.appletMD5}$DIVISION${version}").apply()
    }

    /**
     * 更新 applet 离线运行状态
     * @param paramsBuilder 参数配置
     * @param offline 是否离线状态
     */
    @JvmStatic
    fun updateAppletOfflineFlag(paramsBuilder: ParamsBuilder, offline: Boolean) {
        // Uses the same environment-qualified key that getAppletOfflineFlag reads.
        getAppletsSharedPreferences(paramsBuilder.context).edit().putBoolean(
            "$FIRST_OFFLINE_KEY$DIVISION${paramsBuilder.appletId}$DIVISION${HeraclesHybridManager.getInstance().getEnvironment().getEnvironment()}",
            offline
        ).apply()
    }

    /**
     * 获得检查小程序前台前台状态最后一次运行时间点
     */
    fun getCheckForegroundTime(context: Context): Long {
        // Returns 0 until a time is stored. The key is not joined to an applet id, so all applets
        // share one timestamp.
        return getAppletsSharedPreferences(context).getLong("$CHECK_FOREGROUND_TIME_KEY", 0);
    }

    /**
     * 更新检查小程序前台前台状态最后一次运行时间点
     */
    fun updateCheckForegroundTime(context: Context, time: Long) {
        getAppletsSharedPreferences(context).edit().putLong(CHECK_FOREGROUND_TIME_KEY, time).apply();
    }

    /**
     * 生产环境下，若本地存在比已安装版本更新的已下载 applet 包，
     * 先释放该包到运行目录，再执行回调
     */
    @JvmStatic
    fun releaseOnlineAppletByCheckInstalledInfo(paramsBuilder: ParamsBuilder, callback: () -> Unit) {
        // 只有在生产环境且要求运行生产环境得 applet 才可能有此种情况
        if (!HeraclesHybridManager.getInstance().hasProdEnvironment() || paramsBuilder.environment != AppletsEnvironment.PROD) {
            callback.invoke()
            return
        }
        // A record without a separator leaves both installed fields empty.
        val installedVersion = getAppletInstallVersion(paramsBuilder)
        var installedMD5 = ""
        var installedVersionNumber = ""
        if (installedVersion.isNotEmpty()) {
            val installArr = installedVersion.split(DIVISION)
            if (installArr.size > 1) {
                installedMD5 = installArr[0]
                installedVersionNumber = installArr[1]
            }
        }
        val downloadVersion = getAppletDownloadVersion(paramsBuilder)
        var downloadMD5 = ""
        var downloadVersionNumber = ""
        if (downloadVersion.isNotEmpty()) {
            val downloadArr = downloadVersion.split(DIVISION)
            if (downloadArr.size > 1) {
                downloadMD5 = downloadArr[0]
                downloadVersionNumber = downloadArr[1]
            }
        }
        // The path is rebuilt from the download record's MD5. Both release branches also require
        // that MD5 to be non-empty and the file to exist.
        val wgtDownloadFilePath = File(AppletsConfig.getWgtDownloadPath(paramsBuilder.context), "${paramsBuilder.appletId}_${downloadMD5}.wgt")
        // The release below swaps in its own failure handler; the caller's goes back before callback.
        val onFailed = paramsBuilder.onFailed
        val resume = { paramsBuilder.setOnFailed(onFailed); callback.invoke() }
        // This branch covers a missing install record, or one with an empty version such as a
        // non-production write, while a cached package is present.
        if ((installedMD5.isEmpty() || installedVersionNumber.isEmpty()) && downloadMD5.isNotEmpty() && wgtDownloadFilePath.exists() && wgtDownloadFilePath.isFile) {
            // 没有已安装的信息，但本地存在已下载的 applet 包，释放该包后继续运行
            paramsBuilder.setOnFailed { resume() }
            // Switches paramsBuilder to the downloaded package's MD5 and version so the release
            // refers to that package. A failed release also goes on with callback, after resume
            // has put the caller's failure handler back.
            paramsBuilder.setAppletMD5(downloadMD5).setVersion(downloadVersionNumber)
            val path = wgtDownloadFilePath.absolutePath
            // After either release branch, paramsBuilder keeps the downloaded MD5 and version;
            // only onFailed is restored. So callback sees the released package's values.
            AppletsManager.releaseWgtToRunPath(paramsBuilder, path) {
                resume()
            }
        } else if (downloadMD5.isNotEmpty() && installedMD5 != downloadMD5 && compareVersion(downloadVersionNumber, installedVersionNumber) > 0 && wgtDownloadFilePath.exists() && wgtDownloadFilePath.isFile) {
            // 已下载的 applet 包比已安装的版本新，释放该包后继续运行
            paramsBuilder.setOnFailed { resume() }
            // Same switch as the first branch, taken only when the download's version is newer
            // than the installed one and its MD5 differs.
            paramsBuilder.setAppletMD5(downloadMD5).setVersion(downloadVersionNumber)
            val path = wgtDownloadFilePath.absolutePath
            AppletsManager.releaseWgtToRunPath(paramsBuilder, path) {
                resume()
            }
        } else {
            // Examples that land here: installed "ff" 1.2 with downloaded "ff" 1.2 share an MD5.
            // Installed 1.3 with downloaded 1.2 makes compareVersion negative. Either way callback
            // runs without a release.
            callback.invoke()
        }
    }
}
