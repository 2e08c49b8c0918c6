/*
 * Keeps a local copy of each applet's icon as <appletId>.png in the icon directory, next to a
 * <appletId>.md5 record that holds the last path segment of the icon URL the copy came from.
 * downloadIcon compares that record with the current URL to decide whether DownloadManager must
 * refresh the file, and the record is rewritten only after a successful download. A null or empty
 * icon URL deletes both files. preDownloadIcons runs this for every applet in the repository's
 * icon list.
 */
package com.dranotec.heracles.hybrid.applets.manager

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import com.dranotec.heracles.hybrid.applets.AppletsConfig
import com.dranotec.heracles.hybrid.applets.request.AppletsRepository
import com.dranotec.heracles.hybrid.download.DownloadHttpType
import com.dranotec.heracles.hybrid.download.DownloadManager
import com.dranotec.heracles.hybrid.download.DownloadParamsBuilder
import com.dranotec.heracles.hybrid.utils.FileUtils

import java.io.File
import java.io.IOException

/**
 * 小程序图标下载管理
 */
object AppletsIconManager {
    private fun getIconRecordPathName(context: Context, appletId: String) = AppletsConfig.getIconImagePath(context) + File.separator + appletId + ".md5"

    /**
     * This is not a computed hash. A URL whose path ends in /icons/ab12.png yields "ab12.png", and
     * a URL with no path yields null.
     */
    fun getIconDownloadMd5(iconImageUrl: String) = Uri.parse(iconImageUrl).lastPathSegment

    /**
     * Any read failure, such as a missing record file, yields "". That value does not equal a real
     * segment, so the first download is forced.
     */
    fun getIconDownloadRecord(context: Context, appletId: String): String = try {
        FileUtils.readFileContent(File(getIconRecordPathName(context, appletId)))
    } catch (ex: Exception) {
        ex.printStackTrace()

        ""
    }
    fun getIconImageName(appletId: String) = "$appletId.png"


    /**
     * 下载平台管理列表的小程序图标
     */
    fun preDownloadIcons(context: Context) {
        AppletsRepository.getInstance().getAppletIconList({
            it.forEach { item ->
                val appletId = item.package_id
                // Items without a package_id are skipped, because the id names both the image and
                // its record.
                if (!appletId.isNullOrEmpty()) {
                    downloadIcon(context, appletId, item.icon)
                }
            }
        })
    }

    fun downloadIcon(context: Context, appletId: String, iconUrl: String?, onDownloadSuccess: ((iconPath: String) -> Unit)? = null) {
        if (iconUrl != null && !TextUtils.isEmpty(iconUrl)) {
            //获取该小程序对应的图标下载记录
            val iconUrlMd5 = getIconDownloadRecord(context, appletId)

            // forceRefresh is true when the stored segment differs from the current one. For
            // example, a record of "a.png" against a URL now ending in "b.png" gives true, while a
            // matching record gives false.
            DownloadParamsBuilder(
                iconUrl,
                AppletsConfig.getIconImagePath(context),
                getIconImageName(appletId)
            )
                .setForceRefresh(!TextUtils.equals(iconUrlMd5, getIconDownloadMd5(iconUrl)))
                .setOnDownloadSuccess { absolutePath, _ ->
                    onDownloadSuccess?.invoke(absolutePath)
                    // The caller's callback runs before the record is written. The record is
                    // written only on success, so a failed download keeps the old record.
                    saveIconDownloadRecord(context, appletId, iconUrl)
                }
                .setDownloadHttpType(DownloadHttpType.ICON)
                .also {
                    DownloadManager.download(it)
                }
        } else {
            removeIconDownload(context, appletId)
        }
    }

    private fun removeIconDownload(context: Context, appletId: String) {
        FileUtils.deleteFile(getIconRecordPathName(context, appletId))
        FileUtils.deleteFile(AppletsConfig.getIconImagePath(context) + File.separator + getIconImageName(appletId))
    }

    /**
     * The record is emptied first, so a URL with no last path segment leaves an empty record that
     * will not match later. Only IOException is caught.
     */
    internal fun saveIconDownloadRecord(context: Context, appletId: String, iconImageUrl: String) {
        try {
            val file = File(getIconRecordPathName(context, appletId))
            FileUtils.clearFileContent(file)
            if (!file.exists()) {
                file.createNewFile()
            }
            val iconMd5 = getIconDownloadMd5(iconImageUrl) ?: return
            FileUtils.writeStringToFile(file, iconMd5)
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }
}
