/*
 * Bridge object for a debug WebView: page JavaScript calls callNativeMethod with a raw string,
 * which is passed together with this WebView to DebugWebViewPlugin.executeHandler, inherited from
 * WebViewPluginsHandler.
 */
package com.dranotec.heracles.hybrid.debug;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dranotec.heracles.hybrid.webview.WebViewPluginsHandler;

/**
 * Debug WebView
 */
public class DebugJavaScriptInterface {

    public static class DebugWebViewPlugin extends WebViewPluginsHandler {
        @Override
        public void evaluateJavascript(View view, String script) {
            // Scripts aimed at any other kind of View are dropped silently.
            if (view instanceof WebView) {
                WebView webView = (WebView) view;
                // The empty callback discards whatever value the script returns.
                webView.evaluateJavascript(script, value -> {

                });
            }
        }
    }

    /**
     * 当前WebView
     */
    private final WebView webView;
    /**
     * WebView插件处理
     */
    private final DebugWebViewPlugin webViewPlugin;

    public DebugJavaScriptInterface(WebView webView) {
        this.webView = webView;
        this.webViewPlugin = new DebugWebViewPlugin();
    }

    /**
     * 通知原生方法
     *
     * @param param 外部传递的参数
     */
    @JavascriptInterface
    public void callNativeMethod(String param) {
        webViewPlugin.executeHandler(webView, param);
    }

}
