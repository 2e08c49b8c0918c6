/*
 * Shows a screen with a progress ring and an applet icon for one package id, and reports its
 * creation and destruction to a caller-supplied LoadingCallback. The companion's openLoading
 * stores the callback in a static map keyed by package id, then starts the activity in a new task
 * from the application context. onCreate reads the extras, hands itself to onDialogCreated and
 * starts the icon load, and onDestroy reports whether the close button ended it before dropping
 * the map entry. showLoading can only run after onCreate has finished, because it uses
 * progressView, which is assigned at the end of onCreate.
 */
package com.dranotec.heracles.hybrid.applets.manager.loading

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.imageview.ShapeableImageView
import com.dranotec.heracles.hybrid.HeraclesHybridManager
import com.dranotec.heracles.hybrid.InitializeParamsBuilder
import com.dranotec.heracles.hybrid.R
import com.dranotec.heracles.hybrid.applets.AppletsConfig
import com.dranotec.heracles.hybrid.applets.manager.AppletsIconManager
import com.dranotec.heracles.hybrid.view.CircularProgressBar
import java.io.File

class LoadingActivity : AppCompatActivity() {

    companion object {

        private const val PARAMS_PACKAGE_ID_KEY = "PARAMS_PACKAGE_ID_KEY"
        private const val PARAMS_ICON_URL_KEY = "PARAMS_ICON_URL_KEY"

        /**
         * Shared by every instance; an entry means a screen for that id was requested and not yet
         * destroyed, and only onDestroy removes it.
         */
        private val loadingCallbacks: HashMap<String, LoadingCallback> = HashMap()

        fun openLoading(callback: LoadingCallback, packageId: String, iconUrl: String) {
            // A second request for the same id is ignored, and its callback is not stored, until
            // the first screen's onDestroy clears the entry.
            if (loadingCallbacks.containsKey(packageId)) {
                return
            }
            val hybridManager = HeraclesHybridManager.getInstance()
            val params: InitializeParamsBuilder = hybridManager.initializeParams
                ?: return
            val context: Context = params.application
            val intent = Intent(context.applicationContext, LoadingActivity::class.java)
            intent.putExtra(PARAMS_PACKAGE_ID_KEY, packageId)
            intent.putExtra(PARAMS_ICON_URL_KEY, iconUrl)
            // Stored before startActivity so that onCreate can already find the callback for this
            // id.
            loadingCallbacks.put(packageId, callback)
            // Required because the activity is started from the application context rather than
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.applicationContext.startActivity(intent)
        }
    }

    private val requestOptions = RequestOptions()
        .placeholder(R.drawable.heracles_placeholder)
        .error(R.drawable.heracles_placeholder)

    private lateinit var packageId: String
    private var iconUrl = ""
    /**
     * Set as soon as a load or a download is started, not when it succeeds, so every later
     * loadIcon call from showLoading returns at once.
     */
    private var iconLoadSucceed = false
    /**
     * Becomes true only through the close view, and is passed to onDialogDestroy as the closed
     * flag.
     */
    private var closeFlag = false

    private lateinit var iconView: ShapeableImageView
    private lateinit var progressView: CircularProgressBar

    /**
     * Chooses between the cached icon file and a fresh download: a stored record that equals
     * getIconDownloadMd5 for the URL allows the cached file, a differing record forces a download,
     * and with no URL only the cached file can be used.
     */
    private fun loadIcon() {
        if (iconLoadSucceed) {
            return
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            val downloadMd5 = AppletsIconManager.getIconDownloadRecord(context = this, appletId = packageId)
            val iconMd5 = AppletsIconManager.getIconDownloadMd5(iconImageUrl = iconUrl)
            if (TextUtils.equals(downloadMd5, iconMd5)) {
                val imagePath: String = AppletsConfig.getIconImagePath(context = this)
                val imageName = AppletsIconManager.getIconImageName(appletId = packageId)
                val imageFile = File(imagePath, imageName)
                if (imageFile.isFile && imageFile.exists()) {
                    iconLoadSucceed = true
                    val requestBuilder: RequestBuilder<out Drawable> = Glide.with(iconView)
                        .load(imageFile)
                        .apply(requestOptions)
                        .signature(ObjectKey(imageFile.lastModified()))
                    requestBuilder.into(iconView)
                } else {
                    if (!TextUtils.isEmpty(iconUrl)) {
                        iconLoadSucceed = true
                        AppletsIconManager.downloadIcon(context = this, appletId = packageId, iconUrl = iconUrl) { localPath: String ->
                            if (!isFinishing) {
                                val localFile = File(localPath)
                                val requestBuilder: RequestBuilder<out Drawable> = Glide.with(iconView)
                                    .load(localFile)
                                    .apply(requestOptions)
                                    .signature(ObjectKey(localFile.lastModified()))
                                requestBuilder.into(iconView)
                            }
                        }
                    }
                }
            } else {
                // The record does not match the URL, for example after the icon URL has changed,
                // so the cached file is not used and the icon is downloaded again.
                iconLoadSucceed = true
                AppletsIconManager.downloadIcon(context = this, appletId = packageId, iconUrl = iconUrl) { localPath: String ->
                    if (!isFinishing) {
                        val localFile = File(localPath)
                        val requestBuilder: RequestBuilder<out Drawable> = Glide.with(iconView)
                            .load(localFile)
                            .apply(requestOptions)
                            .signature(ObjectKey(localFile.lastModified()))
                        requestBuilder.into(iconView)
                    }
                }
            }
        } else {
            // With no URL, a missing cached file leaves iconLoadSucceed false (the check below
            // fails), so a later showLoading that supplies a URL can still trigger a download.
            val imagePath: String = AppletsConfig.getIconImagePath(context = this)
            val imageName = AppletsIconManager.getIconImageName(appletId = packageId)
            val imageFile = File(imagePath, imageName)
            if (imageFile.isFile && imageFile.exists()) {
                iconLoadSucceed = true
                val requestBuilder: RequestBuilder<out Drawable> = Glide.with(iconView)
                    .load(imageFile)
                    .apply(requestOptions)
                    .signature(ObjectKey(imageFile.lastModified()))
                requestBuilder.into(iconView)
            } else {
                if (!TextUtils.isEmpty(iconUrl)) {
                    iconLoadSucceed = true
                    AppletsIconManager.downloadIcon(context = this, appletId = packageId, iconUrl = iconUrl) { localPath: String ->
                        if (!isFinishing) {
                            val localFile = File(localPath)
                            val requestBuilder: RequestBuilder<out Drawable> = Glide.with(iconView)
                                .load(localFile)
                                .apply(requestOptions)
                                .signature(ObjectKey(localFile.lastModified()))
                            requestBuilder.into(iconView)
                        }
                    }
                }
            }
        }
    }

    private fun onDialogDestroy() {
        if (loadingCallbacks.containsKey(packageId)) {
            val loadingCallback: LoadingCallback? = loadingCallbacks[packageId]
            loadingCallback?.onDialogDestroy(packageId, closeFlag)
        }
    }

    override fun onBackPressed() {
        // 返回按钮不能关闭 Dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val packageId: String? = intent.getStringExtra(PARAMS_PACKAGE_ID_KEY)
        // A missing or empty id ends the screen before packageId is assigned, which onDestroy
        // relies on to skip its callback.
        if (packageId.isNullOrEmpty()) {
            finish()
            return
        }
        setContentView(R.layout.hybrid_dialog_loading)
        this.packageId = packageId

        intent.getStringExtra(PARAMS_ICON_URL_KEY)?.let {
            this.iconUrl = it
        }

        // The callback is told about the screen before the views are bound, while the icon load
        // and progress view setup come after.
        if (loadingCallbacks.containsKey(packageId)) {
            val loadingCallback: LoadingCallback? = loadingCallbacks[packageId]
            loadingCallback?.onDialogCreated(packageId, this)
        }

        iconView = findViewById(R.id.hybrid_icon_view)
        findViewById<View>(R.id.hybrid_close_view).setOnClickListener {
            closeFlag = true
            finish()
        }
        loadIcon()

        progressView = findViewById(R.id.hybrid_progress_view)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Finished in onCreate without a package id
        if (!::packageId.isInitialized) {
            return
        }
        onDialogDestroy()
        // Runs after the callback so that hideLoadingDialog sees the closed flag; removing the
        // entry lets openLoading open a new screen for this id.
        loadingCallbacks.remove(packageId)
    }

    /**
     * Clamps the percentage to the range 0 to 100 (for example -5 becomes 0 and 150 becomes 100)
     * and keeps a non-empty URL for loadIcon, which acts only if no earlier load has started.
     */
    fun showLoading(percent: Int, iconUrl: String? = "") {
        if (!iconUrl.isNullOrEmpty()) {
            this.iconUrl = iconUrl
        }
        var progress = percent
        if (progress < 0) {
            progress = 0
        }
        if (progress > 100) {
            progress = 100
        }
        if (!isFinishing) {
            progressView.setProgress(progress)
        }
        loadIcon()
    }
}
