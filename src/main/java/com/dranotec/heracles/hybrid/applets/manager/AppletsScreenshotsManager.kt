/*
 * Moves a captured screenshot into the screenshots directory as <appletId>.png. The splash view
 * falls back to this path when no downloaded splash image exists.
 */
package com.dranotec.heracles.hybrid.applets.manager

import android.content.Context

import com.dranotec.heracles.hybrid.applets.AppletsConfig
import com.dranotec.heracles.hybrid.utils.HeraclesLogUtil

import java.io.File

/**
 * 小程序截屏图管理
 */
object AppletsScreenshotsManager {
    private fun getScreenshotImageName(appletId: String) = "$appletId.png"


    fun getScreenshotImagePath(context: Context, appletId: String) =
        AppletsConfig.getScreenshotsImagePath(context) + File.separator + getScreenshotImageName(appletId)


    fun saveScreenshotImage(context: Context, appletId: String, sourceFile: File) {
        try {
            val dir = AppletsConfig.getScreenshotsImagePath(context)
            val fileName = getScreenshotImageName(appletId)
            val dest = File(dir, fileName)
            if (dest.exists()) dest.delete()
            // The file is copied and the source then deleted, rather than renamed. If the copy
            // throws, the source is kept and the error is only printed.
            sourceFile.copyTo(dest, overwrite = true)
            val deleted = sourceFile.delete()
            HeraclesLogUtil.logWithCaller("heracles_applets", "saveScreenshotImage ---> copied=${dest.exists()} deletedSource=$deleted to ${dest.absolutePath}")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
