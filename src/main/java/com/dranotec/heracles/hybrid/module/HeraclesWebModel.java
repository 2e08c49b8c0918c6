/*
 * uni-app module that lets script code place native WebViews over the current activity's content
 * view and drive them by a caller-chosen viewId. create checks its arguments, builds and
 * configures a WebView, registers it in webViewQueue, and calls update to size and position it
 * before adding it to android.R.id.content; the other methods look the view up by id. Each method
 * returns without effect when there is no current activity, a required option is missing or the id
 * is unknown, and each is marked to run on the UI thread.
 */
package com.dranotec.heracles.hybrid.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.dranotec.heracles.hybrid.HybridLifecycleManager;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView创建模块
 */
public class HeraclesWebModel extends UniModule {

    /**
     * Live WebViews keyed by viewId, from create until destroy; held per module instance, and
     * create refuses an id already present.
     */
    private final Map<String, WebView> webViewQueue;

    public HeraclesWebModel() {
        webViewQueue = new HashMap<>();
    }

    /**
     * Applies one fixed setup to each new WebView: JavaScript, DOM storage, file access,
     * script-opened windows, pinch zoom without on-screen buttons, a wide viewport and no mixed
     * content.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings(WebView webView) {
        WebSettings settings = webView.getSettings();

        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setDefaultTextEncodingName("utf-8");   //设置默认字符编码
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true); // 支持缩放
            settings.setBuiltInZoomControls(true);

            // 设置webview不显示缩放按钮
            settings.setDisplayZoomControls(false);

            // The later setCacheMode(LOAD_NO_CACHE) in this block replaces this value, so requests
            // skip the HTTP cache.
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setAllowFileAccess(true);//设置允许访问文件数据
            settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
            settings.setLoadsImagesAutomatically(true);//支持自动加载图片
            settings.setDomStorageEnabled(true); //开启DOM存储
            // 不加载混合内容
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

            settings.setSupportMultipleWindows(true);

            settings.setAppCacheEnabled(true);

            // 不使用缓存，只从网络获取数据
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // This static switch covers every WebView in the process, so each create turns remote
        // debugging off app-wide.
        WebView.setWebContentsDebuggingEnabled(false);

        webView.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /**
     * A color Color.parseColor cannot read, e.g. "#fff", leaves the background transparent as no color does.
     */
    private static int parseColor(String color) {
        try {
            // Accepts #RRGGBB, #AARRGGBB and named colors; for example "#80000000" is black at
            // about half opacity.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * Converts dp to pixels with the system display density, rounding by adding 0.5 and then
     * truncating: 10 dp at density 2.75 gives 27.5 + 0.5 = 28. Negative input truncates toward
     * zero, so -3 dp at density 2 gives -5.
     */
    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Creates a view only when viewId and url are non-empty and width and height are both at least
     * 1. Otherwise, or when the viewId is already taken, the call does nothing and any existing
     * view is left as it was.
     */
    @UniJSMethod(uiThread = true)
    public void create(JSONObject options) {
        Activity currentActivity = HybridLifecycleManager.getInstance().currentActivity();
        if (currentActivity == null) {
            return;
        }

        String viewId = options.getString("viewId");
        String url = options.getString("url");
        Integer width = options.getInteger("width");
        Integer height = options.getInteger("height");

        if (TextUtils.isEmpty(viewId) || TextUtils.isEmpty(url) || width == null || width < 1 || height == null || height < 1) {
            return;
        }

        if (webViewQueue.containsKey(viewId)) {
            return;
        }

        ViewGroup rootView = currentActivity.findViewById(android.R.id.content);

        // The content view also supplies the Context, so the WebView is tied to the current
        // activity rather than to the application.
        Context context = rootView.getContext();

        // 创建WebView
        WebView webView = new WebView(context);

        // 初始化配置
        initSettings(webView);

        // 初始化Url
        webView.loadUrl(url);

        // Registering first is required: update finds the view through webViewQueue and would
        // otherwise return early. That would leave no layout params for the addView call below,
        // which reuses the params update builds.
        webViewQueue.put(viewId, webView);

        // 设置宽高与位置
        update(options);

        // 添加到Activity中
        rootView.addView(webView, webView.getLayoutParams());
    }

    /**
     * The entry is removed before the view is touched, so a repeated or unknown viewId is a no-op.
     */
    @UniJSMethod(uiThread = true)
    public void destroy(JSONObject options) {
        Activity currentActivity = HybridLifecycleManager.getInstance().currentActivity();
        if (currentActivity == null) {
            return;
        }

        String viewId = options.getString("viewId");

        if (TextUtils.isEmpty(viewId)) {
            return;
        }

        WebView webView = webViewQueue.remove(viewId);
        if (webView == null) {
            return;
        }

        ViewGroup rootView = currentActivity.findViewById(android.R.id.content);
        rootView.removeView(webView);
        // The view is taken out of its parent first, because a WebView must be detached before
        // destroy is called.
        webView.destroy();
    }

    /**
     * Runs script in the page of the given view; both viewId and script must be non-empty.
     */
    @UniJSMethod(uiThread = true)
    public void interact(JSONObject options) {
        Activity currentActivity = HybridLifecycleManager.getInstance().currentActivity();
        if (currentActivity == null) {
            return;
        }

        String viewId = options.getString("viewId");
        String script = options.getString("script");

        if (TextUtils.isEmpty(viewId) || TextUtils.isEmpty(script)) {
            return;
        }

        WebView webView = webViewQueue.get(viewId);
        if (webView == null) {
            return;
        }

        // The empty callback drops the script's return value, so nothing is reported back to the
        // caller.
        webView.evaluateJavascript(script, value -> {

        });
    }

    /**
     * Reloads the page the view currently shows, keeping its URL.
     */
    @UniJSMethod(uiThread = true)
    public void refresh(JSONObject options) {
        Activity currentActivity = HybridLifecycleManager.getInstance().currentActivity();
        if (currentActivity == null) {
            return;
        }

        String viewId = options.getString("viewId");

        if (TextUtils.isEmpty(viewId)) {
            return;
        }

        WebView webView = webViewQueue.get(viewId);
        if (webView == null) {
            return;
        }

        webView.reload();
    }

    /**
     * Points an existing view at a new url; size, position and background stay as they were.
     */
    @UniJSMethod(uiThread = true)
    public void reload(JSONObject options) {
        Activity currentActivity = HybridLifecycleManager.getInstance().currentActivity();
        if (currentActivity == null) {
            return;
        }

        String viewId = options.getString("viewId");
        String url = options.getString("url");

        if (TextUtils.isEmpty(viewId) || TextUtils.isEmpty(url)) {
            return;
        }

        WebView webView = webViewQueue.get(viewId);
        if (webView == null) {
            return;
        }

        webView.loadUrl(url);
    }

    /**
     * Applies each option independently: a missing visiable or showIndicator leaves that property
     * alone, the background is rewritten on every call, and size and position change only when
     * both width and height are given.
     */
    @UniJSMethod(uiThread = true)
    public void update(JSONObject options) {
        Activity currentActivity = HybridLifecycleManager.getInstance().currentActivity();
        if (currentActivity == null) {
            return;
        }

        String viewId = options.getString("viewId");

        if (TextUtils.isEmpty(viewId)) {
            return;
        }

        WebView webView = webViewQueue.get(viewId);
        if (webView == null) {
            return;
        }

        // 设置是否隐藏
        Integer visiable = options.getInteger("visiable");
        // Any non-zero value shows the view; 0 uses GONE, so the hidden view also gives up its
        // layout space.
        if (visiable != null) {
            if (visiable != 0) {
                webView.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.GONE);
            }
        }

        // 设置是否显示滚动条
        Integer showIndicator = options.getInteger("showIndicator");
        if (showIndicator != null) {
            // Only exactly 1 turns both scroll bars on; any other value, such as 2, turns them
            // off.
            webView.setVerticalScrollBarEnabled((showIndicator == 1));
            webView.setHorizontalScrollBarEnabled((showIndicator == 1));
        }

        // 设置背景透明或背景色
        Integer transparent = options.getInteger("transparent");
        // transparent 1 wins over color; otherwise a non-empty color is parsed, and with no color
        // the background is cleared. So an update that sends neither key, for example one that
        // only changes visiable, resets the background to transparent.
        if (transparent != null) {
            if (transparent == 1) {
                webView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                String color = options.getString("color");
                if (!TextUtils.isEmpty(color)) {
                    webView.setBackgroundColor(parseColor(color));
                } else {
                    webView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } else {
            String color = options.getString("color");
            if (!TextUtils.isEmpty(color)) {
                webView.setBackgroundColor(parseColor(color));
            } else {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // 设置宽高
        Integer width = options.getInteger("width");
        Integer height = options.getInteger("height");

        // 是否顶部对齐
        boolean top = false;
        // top wins when bottom is 0 or less or top is 0 or more; otherwise the view sticks to the
        // bottom. For example, {top: -1, bottom: 20} gives bottom, and no offsets at all also give
        // bottom.
        Integer alignmentBottom = options.getInteger("bottom");
        if (alignmentBottom != null && alignmentBottom <= 0) {
            top = true;
        }

        Integer alignmentTop = options.getInteger("top");
        if (alignmentTop != null && alignmentTop >= 0) {
            top = true;
        }

        // 是否左边对齐
        boolean left = false;
        // The same rule applies to the horizontal edge: left when right is 0 or less or left is 0
        // or more, else the end edge.
        Integer alignmentRight = options.getInteger("right");
        if (alignmentRight != null && alignmentRight <= 0) {
            left = true;
        }

        Integer alignmentLeft = options.getInteger("left");
        if (alignmentLeft != null && alignmentLeft >= 0) {
            left = true;
        }

        // Unlike create, this method does not check width and height against 1, so a width of 0
        // gives a view 0 px wide.
        if (width != null && height != null) {
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            // Null on the first call from create, because the view is not yet attached; the params
            // type is chosen to match the content view so that gravity, rules and margins below
            // take effect.
            if (layoutParams == null) {
                ViewGroup rootView = currentActivity.findViewById(android.R.id.content);

                if (rootView instanceof FrameLayout) { //如果父Layout为FrameLayout则使用对应的LayoutParams
                    layoutParams = new FrameLayout.LayoutParams(dp2px(width), dp2px(height));
                } else if (rootView instanceof RelativeLayout) { //如果父Layout为RelativeLayout则使用对应的LayoutParams
                    layoutParams = new RelativeLayout.LayoutParams(dp2px(width), dp2px(height));
                } else if (rootView instanceof LinearLayout) { //如果父Layout为LinearLayout则使用对应的LayoutParams
                    layoutParams = new LinearLayout.LayoutParams(dp2px(width), dp2px(height));
                } else {
                    layoutParams = new ViewGroup.LayoutParams(dp2px(width), dp2px(height));
                }
            }

            layoutParams.width = dp2px(width);
            layoutParams.height = dp2px(height);

            if (layoutParams instanceof FrameLayout.LayoutParams) { //设置WebView在父容器中的位置
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                int gravity = 0;
                // For example, top and left give TOP | START; neither gives BOTTOM | END.
                gravity |= (top ? Gravity.TOP : Gravity.BOTTOM);
                gravity |= (left ? Gravity.START : Gravity.END);
                frameLayoutParams.gravity = gravity;
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) { //设置WebView在父容器中的位置
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                relativeLayoutParams.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
                relativeLayoutParams.addRule(left ? RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_END);
            } else if (layoutParams instanceof LinearLayout.LayoutParams) { //设置WebView在父容器中的位置
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                int gravity = 0;
                gravity |= (top ? Gravity.TOP : Gravity.BOTTOM);
                gravity |= (left ? Gravity.START : Gravity.END);
                linearLayoutParams.gravity = gravity;
            }

            if (layoutParams instanceof ViewGroup.MarginLayoutParams) { //设置WebView的Margin
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                // Only the aligned edges get a margin, clamped to 0. At density 2, {left: 16, top:
                // 8} gives margins 32, 16, 0, 0, while {right: 10, bottom: 20} gives 0, 0, 20, 40.
                // If top is true only because bottom is 0 or less and top is absent, the top
                // margin is 0.
                marginLayoutParams.setMargins(left && alignmentLeft != null ? Math.max(dp2px(alignmentLeft), 0) : 0,
                        top && alignmentTop != null ? Math.max(dp2px(alignmentTop), 0) : 0,
                        !left && alignmentRight != null ? Math.max(dp2px(alignmentRight), 0) : 0,
                        !top && alignmentBottom != null ? Math.max(dp2px(alignmentBottom), 0) : 0
                );
            }

            // setLayoutParams stores the params and requests a new layout; during create, the same
            // object is then passed to addView.
            webView.setLayoutParams(layoutParams);
        }
    }

}
