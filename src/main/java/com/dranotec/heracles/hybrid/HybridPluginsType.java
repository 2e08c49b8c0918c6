package com.dranotec.heracles.hybrid;

/**
 * Where a plugin instance runs: inside an applet or inside a host WebView.
 */
public enum HybridPluginsType {
    APPLET_PLUGIN("applet"),
    WEB_PLUGIN("web");

    private final String pluginType;

    HybridPluginsType(String pluginType) {
        this.pluginType = pluginType;
    }

    public String getPluginType() {
        return pluginType;
    }
}
