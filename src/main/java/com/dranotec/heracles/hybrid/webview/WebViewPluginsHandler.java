/*
 * Bridges a web view and native plugins: executeHandler accepts a URL whose scheme equals the
 * manager's event scheme, takes the plugin name from its host, the method from its last path
 * segment and a JSON string from the "p" parameter, then runs that method on the plugin cluster
 * cached for the view. Replies travel through a WebViewJSCallback into executeEvaluateJavascript,
 * which builds a window-level call for the subclass's evaluateJavascript. The constructor
 * registers the handler for dispenses, which onDispense fans out to every live cached cluster, and
 * onDestroy drops a view's cluster and destroys its plugins.
 */
package com.dranotec.heracles.hybrid.webview;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dranotec.heracles.hybrid.HeraclesHybridManager;
import com.dranotec.heracles.hybrid.HybridPluginsType;
import com.dranotec.heracles.hybrid.base.BaseHybridPlugin;
import com.dranotec.heracles.hybrid.base.BasePluginCluster;
import com.dranotec.heracles.hybrid.base.HybridMethodParam;
import com.dranotec.heracles.hybrid.dispense.HybridDispense;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONObject;

/**
 * App端能力，WebView组件基类
 * <p>
 *     App提供的能力（插件参数）采用URI标准格式：
 *         如：[EventScheme]://[PluginName]/[MethodName]?p=[URLEncoder(JsonObject)]
 *     其中URI的[PluginName]支持自定义，[MethodName]和[p]参数由HeraclesCore约定。
 * </p>
 * <p>
 *     [MethodName]参数：方法名，支持以JS回调的模式交互
 *     [p]参数：所有交互参数均以URLEncoder编码的Json格式进行传递，约定字段如下：
 *         {
 *              callback：JS的方法名（用于回调结果给JS）
 *              其他参数：根据方法要求自行约定
 *         }
 * </p>
 */
public abstract class WebViewPluginsHandler implements WebViewDispenseListener {
    /**
     * Keyed by View.hashCode(), so views with equal hash codes share one cluster. Each handler
     * keeps its own map, so a dispense reaches each cluster once. The GC may clear the soft
     * references; lookups then rebuild the cluster.
     */
    private final Map<Integer, SoftReference<WebViewPluginCluster>> webViewCacheMap = new HashMap<>();

    /**
     * 此构造方法已经添加对事件的监听。<br/>
     * 如果单独实例化子组件，子组件必须手动调用此方法添加事件监听，否则子组件的事件监听无效。
     */
    public WebViewPluginsHandler() {
        // 此行代码不要删除！！！
        HeraclesHybridManager.getInstance().addWebViewDispenseListener(this);
    }

    /**
     * Builds the {code, msg} reply used for bridge errors, e.g. code -1001 when no plugin matches
     * the URL host.
     */
    public static Map<String, ?> getParamsMap(int errorCode, String errorMsg) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", errorCode);
        params.put("msg", errorMsg);
        return params;
    }

    /**
     * Subclasses run the finished script in the given view; executeEvaluateJavascript always calls
     * this from a task posted to that view.
     */
    public abstract void evaluateJavascript(View webView, String js);

    /**
     * 执行JavaScript回调方法
     *
     * @param webView      WebView控件
     * @param callbackName 回调方法名
     * @param params       回调参数
     */
    public final void executeEvaluateJavascript(final View webView, final String callbackName, final Object params) {
        // The name is pasted into the script unescaped, so anything other than a dotted identifier
        // path is dropped without a reply.
        if (!isCallbackName(callbackName)) {
            return;
        }
        // Serializing and evaluating happen in a task posted to the view, so a plugin may reply
        // from another thread.
        webView.post(() -> {
            // Null params become an empty object; e.g. callback "app.done" with an error map
            // yields window.app.done({"code":-1001,"msg":...}).
            String paramsStr = "{}";
            if (params != null) {
                paramsStr = JSON.toJSONString(params);
            }
            String js = "window." + callbackName + "(" + paramsStr + ")";
            evaluateJavascript(webView, js);
        });
    }

    /**
     * 执行WebView组件中的事件
     *
     * @param webView  WebView控件
     * @param url      事件URL
     * @return true：URL为事件URL并已处理  false：URL不是事件URL
     */
    public final boolean executeHandler(final View webView, final String url) {
        // Only a scheme mismatch returns false and leaves the URL to the caller; every other
        // outcome, parse failures included, counts as handled.
        final Uri uri = Uri.parse(url);
        if (!TextUtils.equals(HeraclesHybridManager.getInstance()
                .getEventScheme(), uri.getScheme())) {
            return false;
        }
        try {
            // getQueryParameter already decodes "p"; if it is missing, true is returned.
            String params = uri.getQueryParameter("p");
            if (TextUtils.isEmpty(params)) {
                return true;
            }
            // A malformed "p" string or a missing "callback" field throws here and ends in the
            // catch below, with nothing run and no reply.
            JSONObject paramsJson = new JSONObject(params);
            final String callbackName = paramsJson.getString("callback");
            if (TextUtils.isEmpty(callbackName) || !isCallbackName(callbackName)) {
                return true;
            }
            // Cluster lookup and execution run later on the view's thread, after this method has
            // already returned true.
            webView.post(() -> {
                BasePluginCluster pluginCluster = getWebViewPluginCluster(webView);
                WebViewJSCallback callback = new WebViewJSCallback(WebViewPluginsHandler.this, webView, callbackName);
                HybridMethodParam methodParam = new HybridMethodParam(url, uri.buildUpon().clearQuery().build().toString(), params, callback);
                // A false first value is reported as -1001 and, otherwise, a false second value as
                // -1002; a successful call leaves any reply to the plugin.
                final Pair<Boolean, Boolean> executeResult = pluginCluster.execute(
                        uri.getHost(),
                        uri.getLastPathSegment(),
                        methodParam);
                if (!executeResult.getFirst()) {
                    callback.callback(WebViewPluginsHandler.getParamsMap(-1001, "插件不存在"));
                    return;
                }
                if (!executeResult.getSecond()) {
                    callback.callback(WebViewPluginsHandler.getParamsMap(-1002, "插件方法不存在"));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Splitting with limit -1 keeps empty segments, so "a..b", ".a" and "a." all fail;
     * "app.onResult" passes, while "app.on-Result" fails at '-' and "1app" fails on its first
     * character.
     */
    private static boolean isCallbackName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        for (String segment : name.split("\\.", -1)) {
            if (segment.isEmpty() || !Character.isJavaIdentifierStart(segment.charAt(0))) {
                return false;
            }
            for (int i = 0; i < segment.length(); i++) {
                char c = segment.charAt(i);
                if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A cluster is built from the manager's WEB_PLUGIN list on first use for a hash code and
     * rebuilt once its soft reference is cleared, so plugins of a cleared cluster are replaced by
     * fresh ones.
     */
    public final WebViewPluginCluster getWebViewPluginCluster(View webView) {
        int webViewHashcode = webView.hashCode();

        WebViewPluginCluster webViewPluginCluster;
        if (!webViewCacheMap.containsKey(webViewHashcode)) {
            webViewPluginCluster = new WebViewPluginCluster(webView, HeraclesHybridManager.getInstance()
                    .getHybridPlugins(HybridPluginsType.WEB_PLUGIN));
            webViewCacheMap.put(webViewHashcode, new SoftReference<>(webViewPluginCluster));
        } else {
            SoftReference<WebViewPluginCluster> entry = webViewCacheMap.get(webViewHashcode);
            if (entry == null || entry.get() == null) {
                webViewPluginCluster = new WebViewPluginCluster(webView, HeraclesHybridManager.getInstance()
                        .getHybridPlugins(HybridPluginsType.WEB_PLUGIN));
                webViewCacheMap.put(webViewHashcode, new SoftReference<>(webViewPluginCluster));
            } else {
                webViewPluginCluster = entry.get();
            }
        }
        return webViewPluginCluster;
    }

    /**
     * 注销组件中的插件
     *
     * @param webView WebView控件
     */
    public final void onDestroy(View webView) {
        if (webView == null) return;
        int webViewHashcode = webView.hashCode();
        // Removing first keeps later dispenses away from this view; if the reference was already
        // cleared, no plugin is destroyed here.
        SoftReference<WebViewPluginCluster> entry = webViewCacheMap.remove(webViewHashcode);
        if (entry != null && entry.get() != null) {
            WebViewPluginCluster pluginCluster = entry.get();
            for (BaseHybridPlugin plugin : pluginCluster.getPlugins()) {
                plugin.destroy();
            }
        }
    }

    @Override
    public final void onDispense(HybridDispense hybridDispense) {
        // Each live cluster gets the event twice, first as a __HLS_EVENT_DISPATCH__ script call to
        // its view, then through every plugin's dispense.
        if (webViewCacheMap.size() == 0) return;
        for (Integer key : webViewCacheMap.keySet()) {
            SoftReference<WebViewPluginCluster> entry = webViewCacheMap.get(key);
            if (entry == null || entry.get() == null) {
                continue;
            }
            WebViewPluginCluster pluginCluster = entry.get();
            Map<String, Object> data = new HashMap<>();
            data.put("event", hybridDispense.getDispenseType());
            // Without a dispense parameter the script receives only {event: type}, with no "data"
            // key.
            if (hybridDispense.getDispenseParam() != null) {
                data.put("data", hybridDispense.getDispenseParam());
            }
            executeEvaluateJavascript(pluginCluster.getWebView(), "__HLS_EVENT_DISPATCH__", data);
            for (BaseHybridPlugin plugin : pluginCluster.getPlugins()) {
                // Plugins receive the cluster's last method parameter, so clearTempParams runs
                // only after all of them are done.
                plugin.dispense(hybridDispense, pluginCluster.getLastMethodParam());
            }
            pluginCluster.clearTempParams();
        }

    }
}
