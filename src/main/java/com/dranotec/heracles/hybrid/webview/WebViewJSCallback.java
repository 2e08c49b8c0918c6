/*
 * Binds one JavaScript callback name to a web view and its handler, so a plugin replies by passing
 * a map to callback, which the handler serializes and runs as window.callbackName(json) on that
 * view.
 */
package com.dranotec.heracles.hybrid.webview;

import android.view.View;

import com.dranotec.heracles.hybrid.base.BaseJSCallback;

import java.util.Map;

public class WebViewJSCallback implements BaseJSCallback {
    private final String           callbackName;
    private final WebViewPluginsHandler handler;
    private final View             webView;

    public WebViewJSCallback(WebViewPluginsHandler handler, View webView, String callbackName) {
        this.handler = handler;
        this.webView = webView;
        this.callbackName = callbackName;
    }

    @Override
    public void callback(Map<String, ?> params) {
        handler.executeEvaluateJavascript(webView, callbackName, params);
    }
}
