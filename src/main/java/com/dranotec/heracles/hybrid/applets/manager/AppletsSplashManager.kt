/*
 * Applies the icon scheme to applet splash images: each image is stored as <appletId>.png in the
 * splash directory, next to a .md5 record holding the last path segment of its URL. downloadSplash
 * forces a refresh when that record no longer matches the URL. UniAppSplashView, which
 * getSplashClass returns and ParamsBuilder sets as the default splash class, shows that image and
 * falls back to the screenshot saved by AppletsScreenshotsManager. An empty splash URL removes
 * both the image and its record.
 */
package com.dranotec.heracles.hybrid.applets.manager

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.dranotec.heracles.hybrid.applets.AppletsConfig
import com.dranotec.heracles.hybrid.applets.request.model.PluginItemModel
import com.dranotec.heracles.hybrid.download.DownloadHttpType
import com.dranotec.heracles.hybrid.download.DownloadManager
import com.dranotec.heracles.hybrid.download.DownloadParamsBuilder
import com.dranotec.heracles.hybrid.utils.FileUtils

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView

import java.io.File
import java.io.IOException

/**
 * 小程序启动时的封面图管理
 */
object AppletsSplashManager {

    /**
     * 获取小程序封面图下载记录文件的路径名称
     * @param context Context
     * @param appletId 小程序id，一个小程序对应一个封面图
     * @return String 路径名称
     */
    private fun getSplashRecordPathName(context: Context, appletId: String) =
        AppletsConfig.getSplashImagePath(context) + File.separator + appletId + ".md5"

    /**
     * 获取小程序封面图的Md5
     * @param splashImageUrl String 小程序封面图的下载地址
     */
    private fun getSplashDownloadMd5(splashImageUrl: String) = Uri.parse(splashImageUrl).lastPathSegment

    /**
     * 获取小程序封面图的下载记录
     * @param context Context
     * @param appletId String
     */
    private fun getSplashDownloadRecord(context: Context, appletId: String): String = try {
        // A missing or unreadable record gives "", which makes the next download a forced refresh.
        FileUtils.readFileContent(File(getSplashRecordPathName(context, appletId)))
    } catch (ex: Exception) {
        ex.printStackTrace()

        ""
    }

    /**
     * 保存小程序封面图的下载记录
     */
    internal fun saveSplashDownloadRecord(context: Context, appletId: String, splashImageUrl: String) {
        try {
            val file = File(getSplashRecordPathName(context, appletId))
            // The file is cleared before writing, so when the URL has no last path segment the
            // early return leaves an empty record instead of a stale one.
            FileUtils.clearFileContent(file)
            if (!file.exists()) {
                file.createNewFile()
            }
            val splashMd5 = getSplashDownloadMd5(splashImageUrl) ?: return
            FileUtils.writeStringToFile(file, splashMd5)
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }
    fun getSplashImageName(appId: String) = "$appId.png"

    /**
     * 下载小程序封面图
     * @param context
     * @param itemModel 小程序对象
     */
    fun downloadSplash(context: Context,itemModel: PluginItemModel) {
        val splashUrl = itemModel.splash
        // A null or empty splash URL goes to the else branch and deletes any earlier image, so an
        // applet whose splash was cleared stops showing the old one.
        if (!splashUrl.isNullOrEmpty()) {
            //获取该小程序对应的封面图下载记录
            val appletId = itemModel.package_id
            val splashUrlMd5 = getSplashDownloadRecord(context, appletId)

            // For example, a record of "s1.png" and a URL ending in "s2.png" give forceRefresh
            // true, while equal segments give false.
            DownloadParamsBuilder(splashUrl ?: "", AppletsConfig.getSplashImagePath(context), getSplashImageName(appletId))
                .setForceRefresh(!TextUtils.equals(splashUrlMd5, getSplashDownloadMd5(splashUrl)))
                .setOnDownloadSuccess { _, _ ->
                    saveSplashDownloadRecord(context, itemModel.package_id, itemModel.splash)
                }
                .setDownloadHttpType(DownloadHttpType.SPLASH)
                .also {
                    DownloadManager.download(it)
                }
        } else {
            removeSplashDownload(context, itemModel.package_id)
        }
    }

    private fun removeSplashDownload(context: Context, appletId: String) {
        FileUtils.deleteFile(getSplashRecordPathName(context, appletId))
        FileUtils.deleteFile(AppletsConfig.getSplashImagePath(context) + File.separator + getSplashImageName(appletId))
    }

    /**
     * 获取小程序封面图View的类
     */
    fun getSplashClass(): Class<out IDCUniMPAppSplashView> = UniAppSplashView::class.java

    class UniAppSplashView : IDCUniMPAppSplashView {
        private var mSplashView: AppCompatImageView? = null
        override fun getSplashView(
            context: Context,
            appletId: String,
            appName: String,
            icon: String
        ): View {
            val splashFile = File(
                AppletsConfig.getSplashImagePath(context),
                getSplashImageName(appletId)
            )
            var imageFile = splashFile
            // The downloaded splash comes first, then the last saved screenshot. A directory at
            // either path counts as missing.
            if (!splashFile.exists() || !splashFile.isFile) {
                imageFile = File(AppletsScreenshotsManager.getScreenshotImagePath(context, appletId))
            }
            if (imageFile.exists() && imageFile.isFile) {
                mSplashView = AppCompatImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER
                }
                // Keying Glide on lastModified makes a file replaced at the same path load fresh
                // instead of being served from Glide's cache.
                Glide.with(mSplashView!!).load(imageFile).signature(ObjectKey(imageFile.lastModified())).into(mSplashView!!)
            }
            // With neither file there is nothing to show, and an empty view stands in.
            return mSplashView ?: AppCompatImageView(context).also { mSplashView = it }
        }

        /**
         * Removes only the view this instance keeps in mSplashView. Nothing is removed if
         * getSplashView was never called.
         */
        override fun onCloseSplash(view: ViewGroup) {
            if (mSplashView != null) {
                view.removeView(mSplashView)
            }
        }

    }

}
