/*
 * Debug screen whose buttons switch the hybrid environment, load a typed URL into an embedded
 * WebView, open an applet package copied from assets, open an applet by ID with an optional
 * environment number, and clear all applet caches. onCreate sets the layout, then initWebView
 * fills the WebView fields that the listeners and onDestroy use.
 */
package com.dranotec.heracles.hybrid.debug

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dranotec.heracles.hybrid.HeraclesHybridManager
import com.dranotec.heracles.hybrid.HybridEnvironment
import com.dranotec.heracles.hybrid.R
import com.dranotec.heracles.hybrid.applets.AppletsConfig
import com.dranotec.heracles.hybrid.applets.AppletsEnvironment
import com.dranotec.heracles.hybrid.applets.AppletsManager
import com.dranotec.heracles.hybrid.applets.ParamsBuilder
import com.dranotec.heracles.hybrid.utils.AssetUtils

/**
 * DebugActivity
 *
 */
class DebugActivity : AppCompatActivity() {

    /**
     * Assigned in initWebView; reading either field before onCreate has run throws.
     */
    lateinit var webViewRoot: View
    lateinit var webView: WebView

    /**
     * The callback runs only on the positive button and receives the typed text, which may be
     * empty; the negative button cancels without calling it.
     */
    private fun showInputDialog(title: String, function: (value: String?) -> Unit) {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(title)
        val editText = EditText(this)
        dialog.setView(editText)
        dialog.setPositiveButton("确定") { di, which ->
            function.invoke(editText.text.toString())
        }
        dialog.setNegativeButton("取消") { dialog, which -> dialog.cancel() }
        dialog.create().show()
    }

    private fun initListener() {

        /** 切换环境 */
        findViewById<View>(R.id.change_env).setOnClickListener { v ->
            val environmentsCount = HybridEnvironment.values().size
            // Filled in enum order, so the clicked index maps straight back to an environment
            // name.
            val entries = Array(environmentsCount, { "" })
            HybridEnvironment.values().forEachIndexed { index, environment ->
                entries[index] = environment.name
            }
            val dialog = AlertDialog.Builder(this)
            dialog.setTitle("请选择切换环境")
            dialog.setItems(entries) { dialog, which ->
                var environment = HybridEnvironment.PROD
                val name = entries[which]
                for (env in HybridEnvironment.values()) {
                    if (name.equals(env.name, true)) {
                        environment = env
                        break
                    }
                }
                HeraclesHybridManager.getInstance().setEnvironment(environment)
            }
            dialog.create().show()
        }

        /** webview链接调试 */
        findViewById<View>(R.id.webview_debug).setOnClickListener {
            // Empty input is ignored; the panel is made visible before the page starts loading.
            showInputDialog("请输入网址") { url ->
                if (url != null && url.isNotEmpty()) {
                    webViewRoot.visibility = View.VISIBLE
                    webView.loadUrl(url)
                }
            }
        }
        /** 本地加载android小程序包 */
        findViewById<View>(R.id.uniapp_local).setOnClickListener {
            showInputDialog("请输入小程序包ID") { appId ->
                if (appId == null) return@showInputDialog
                val srcWgtFile = AssetUtils.queryFile(this, appId)
                if (srcWgtFile != null) {
                    // The asset is copied into the download directory, then released to the run
                    // path; the applet opens only in the completion callback of that release.
                    val downloadDir = AppletsConfig.getWgtDownloadPath(this)
                    val descWgtFile = "$downloadDir/$srcWgtFile"
                    AssetUtils.copyAssetFile(this, srcWgtFile, descWgtFile)
                    val builder = ParamsBuilder(this, appId)
                    AppletsManager.releaseWgtToRunPath(builder, descWgtFile) {
                        AppletsManager.openApplet(builder)
                    }
                }
            }
        }
        /** 指定小程序包和环境打开 */
        findViewById<View>(R.id.uniapp_server_package).setOnClickListener {
            // Example: "abc,3" opens applet "abc" with environment 3; "abc" alone uses PROD's
            // environment value. Parts after the second are ignored.
            showInputDialog("请输入小程序包ID，如需指定小程序包环境，请用逗号(,)分隔") {
                if (it == null) return@showInputDialog
                val split = it.split(",")
                if (split.isNotEmpty()) {
                    val appId = split[0]
                    var environment = AppletsEnvironment.PROD.environment
                    if (split.size > 1) {
                        // Spaces around the second part are ignored; input whose second part is
                        // not an integer is rejected.
                        environment = split[1].trim().toIntOrNull() ?: return@showInputDialog
                    }
                    val paramsBuilder = ParamsBuilder(this, appId)
                            .setEnvironment(AppletsEnvironment.getEnvironment(environment))
                    AppletsManager.passAppletIdOpenApplet(paramsBuilder)
                }
            }
        }
        /** 清除所有小程序包缓存 */
        findViewById<View>(R.id.clear_cache_all).setOnClickListener {
            HeraclesHybridManager.getInstance().clearAppletsCache()
        }
    }

    /**
     * Suppresses the lint warning raised by enabling JavaScript below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webViewRoot = findViewById(R.id.webview_root)
        webView = findViewById(R.id.webview_content)
        findViewById<View>(R.id.webview_back).setOnClickListener { webViewRoot.visibility = View.GONE }

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        //设置编码
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.useWideViewPort = true//设置webview推荐使用的窗口，使html界面自适应屏幕
        webSettings.loadWithOverviewMode = true//设置webview加载的页面的模式
        webSettings.setSupportZoom(true)//设置支持缩放
        webSettings.builtInZoomControls = true//设置出现缩放工具
        webSettings.displayZoomControls = false//是否显示缩放按钮，默认true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT // 设置缓存模式优先从缓存中取，没有再请求网络
        webSettings.allowFileAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true // 设置js可以直接打开窗口，如window.open
        webSettings.loadsImagesAutomatically = true // 设置自动加载图片
        webSettings.setDomStorageEnabled(true) // 设置是否开启DOM storage API功能
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW // 不允许http/https混合内容
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS// 适应内容大小
        webSettings.setSupportMultipleWindows(true) // 允许多窗口
        webSettings.setAppCacheEnabled(true)// 开启 caching 功能
        // This later assignment replaces the earlier cacheMode, so LOAD_NO_CACHE is the mode in
        // effect.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE // 不使用缓存，只从网络获取数据。
        webSettings.defaultFontSize = 16
        // A static setting that applies to every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false) // 关闭debug
        webView.isVerticalScrollBarEnabled = false//设置不显示垂直滚动条
        webView.isHorizontalScrollBarEnabled = false//设置不显示水平滚动条

        webView.setLayerType(View.LAYER_TYPE_NONE, null)

        // Any page loaded through the URL dialog can call this object from JavaScript under the
        // name "HeraclesBridge".
        webView.addJavascriptInterface(DebugJavaScriptInterface(webView), "HeraclesBridge")
    }

    /**
     * The layout must be set before the findViewById calls in initWebView and initListener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hybrid_debug_activity)
        initWebView()
        initListener()
    }

    companion object {
        /**
         * Lets Java callers use DebugActivity.openDebugPage(context) without going through
         * Companion.
         */
        @JvmStatic
        fun openDebugPage(context: Context) {
            val intent = Intent(context, DebugActivity::class.java)
            // Starting an activity from a non-Activity context such as an application context
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the WebView started in initWebView when the screen closes.
        webView.destroy()
    }
}
