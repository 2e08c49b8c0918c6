/*
 * Holds the hybrid plugins built for one web view, giving the base cluster the view's context and
 * keeping the view so dispensed events can be sent back to it as JavaScript.
 */
package com.dranotec.heracles.hybrid.webview;

import android.view.View;

import com.dranotec.heracles.hybrid.base.BaseHybridPlugin;
import com.dranotec.heracles.hybrid.base.BasePluginCluster;

import java.util.List;

public class WebViewPluginCluster extends BasePluginCluster {
    private final View webView;

    public WebViewPluginCluster(View webView, List<? extends BaseHybridPlugin> plugins) {
        super(webView.getContext(), plugins);
        this.webView = webView;
    }

    public View getWebView() {
        return webView;
    }
}
