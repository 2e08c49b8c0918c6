/*
 * A process-wide singleton that holds the host app's initialization parameters, registers hybrid
 * plugin classes by name, and fans dispense events out to web view listeners and to running
 * applets. Plugins are stored as classes and a fresh instance is built for each request through a
 * constructor that takes a plugin type string. Most public methods return a default or do nothing
 * until initialize has stored the builder. Initialize also sets the URL schema that
 * convertOpenAppletUrlFrom and convertShareUrl use, and it hooks foreground and Wi-Fi callbacks.
 */
package com.dranotec.heracles.hybrid;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocationClient;
import com.dranotec.heracles.hybrid.applets.AppletsConfig;
import com.dranotec.heracles.hybrid.applets.AppletsEnvironment;
import com.dranotec.heracles.hybrid.applets.AppletsHelper;
import com.dranotec.heracles.hybrid.applets.AppletsManager;
import com.dranotec.heracles.hybrid.applets.AppletsPluginCluster;
import com.dranotec.heracles.hybrid.applets.ParamsBuilder;
import com.dranotec.heracles.hybrid.base.BaseHybridPlugin;
import com.dranotec.heracles.hybrid.debug.DebugActivity;
import com.dranotec.heracles.hybrid.dispense.HybridDispense;
import com.dranotec.heracles.hybrid.plugins.CalendarPlugin;
import com.dranotec.heracles.hybrid.plugins.LogPlugin;
import com.dranotec.heracles.hybrid.plugins.RuntimePlugin;
import com.dranotec.heracles.hybrid.plugins.UploaderPlugin;
import com.dranotec.heracles.hybrid.utils.FileUtils;
import com.dranotec.heracles.hybrid.utils.HandlerUtils;
import com.dranotec.heracles.hybrid.utils.SystemUtils;
import com.dranotec.heracles.hybrid.webview.WebViewDispenseListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HeraclesHybridManager {

  private static final String EVENT_HLS_API_SCHEME = "hlsapi";

  /**
   * The built-in plugins are registered first. Because addPlugin keeps only the first class for
   * each name, a later addPlugin call that uses one of these names is ignored.
   */
  private HeraclesHybridManager() {
    addPlugin(LogPlugin.class);
    addPlugin(RuntimePlugin.class);
    addPlugin(CalendarPlugin.class);
    addPlugin(UploaderPlugin.class);
  }

  /**
   * Uses the holder idiom: INSTANCE is created when Instance is first loaded, and class
   * initialization makes sure only one instance is built.
   */
  public static HeraclesHybridManager getInstance() {
    return Instance.INSTANCE;
  }

  /**
   * Stays null until initialize runs; isInitialize tests only this field.
   */
  private InitializeParamsBuilder initializeParams;

  /**
   * Soft references let listeners be collected. Cleared references stay in the list and are
   * skipped when events are dispatched.
   */
  private final List<SoftReference<WebViewDispenseListener>> webViewDispenseListeners =
      new ArrayList<>();

  /**
   * Keyed by each plugin's name(). Since this is a HashMap, the order of getHybridPlugins results
   * is unspecified.
   */
  private final Map<String, Class<? extends BaseHybridPlugin>> pluginsClazzList =
      new HashMap<>();

  /**
   * Empty before initialize, so convertOpenAppletUrlFrom would then return a URL that begins with
   * "://applet".
   */
  private String hostAppSchema = "";
  /**
   * Set by the first Wi-Fi callback so the predownload runs at most once per process; nothing
   * resets it.
   */
  private boolean preDownloadFinish = false;

  public HeraclesHybridManager addPlugin(Class<? extends BaseHybridPlugin> pluginClass) {
    // The name is read by creating a throwaway instance with an empty type string. The class
    // therefore needs a String constructor, and any failure is printed and leaves the class
    // unregistered.
    try {
      String pluginName =
          pluginClass
              .getDeclaredConstructor(String.class)
              .newInstance("")
              .name();
      //同名插件只保留第一个
      if (!pluginsClazzList.containsKey(pluginName)) {
        pluginsClazzList.put(pluginName, pluginClass);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return this;
  }

  /**
   * Duplicates are found with equals, and only live references are compared.
   */
  public void addWebViewDispenseListener(WebViewDispenseListener listener) {
    for (SoftReference<WebViewDispenseListener> obj : webViewDispenseListeners) {
      if (obj.get() != null) {
        if (obj.get().equals(listener)) {
          return;
        }
      }
    }
    webViewDispenseListeners.add(new SoftReference<>(listener));
  }

  /**
   * Before initialize this does nothing. After it, the applet shared preferences, the download
   * directory and the files/apps folder are all wiped.
   */
  public void clearAppletsCache() {
    if (initializeParams == null) {
      return;
    }
    AppletsHelper
        .getAppletsSharedPreferences(initializeParams.getApplication())
        .edit()
        .clear()
        .apply();
    FileUtils.deleteFileOrDirectory(
        AppletsConfig.getParentDownloadPath(initializeParams.getApplication(), null)
    );
    FileUtils.deleteFileOrDirectory(initializeParams.getApplication().getFilesDir() + "/apps");
  }

  public String convertOpenAppletUrlFrom(Map<String, Object> params,
      String defaultAppId) {
    // The caller's map is copied into a new one so putting appId never changes the caller's data.
    Map<String, Object> map = new HashMap<>();
    if (params != null && params.size() > 0) {
      map.putAll(params);
    }
    String appId = null;
    if (map.containsKey("appId")) {
      appId = (String) map.get("appId");
    }
    // Example: for params {appId: ""} and defaultAppId "a1", the map becomes {appId: "a1"} and the
    // result is schema + "://applet?p=" plus the encoded JSON.
    map.put("appId", !TextUtils.isEmpty(appId) ? appId : defaultAppId);
    return hostAppSchema + "://applet?p=" + Uri.encode(JSON.toJSONString(map));
  }

  public String convertShareUrl(String path, String appId, int environment,
      Map<String, Object> params, String redirectPath) {
    if (!isInitialize()) {
      return "";
    }
    // The base URL comes from getEnvironment(), but the env value written below comes from the
    // environment argument.
    String baseUrl = getEnvironment().getShareBaseUrl();
    Map<String, Object> map = new HashMap<>();
    map.put("appId", appId);
    if (initializeParams != null) {
      map.put("hostApp", SystemUtils.getAppName(initializeParams.getApplication()));
      map.put("schema", hostAppSchema);
    } else {
      map.put("schema", "hls_hybrid");
      map.put("hostApp", "hls_hybrid");
    }
    map.put("platformId", getOpenid());
    map.put("env", AppletsEnvironment.getEnvironment(environment).getEnvironment());
    if (params != null && params.size() > 0) {
      map.put("query", params);
    }
    if (redirectPath != null && !TextUtils.isEmpty(redirectPath)) {
      map.put("redirectPath", redirectPath);
    }
    String result = JSON.toJSONString(map);
    if (path == null || TextUtils.isEmpty(path)) {
      // With an empty path, the JSON is sent as "p" on the share base URL. Otherwise it is
      // appended as "hlsData", and the separator is chosen by whether a query already exists; for
      // example, "page?x=1" becomes "page?x=1&hlsData=...".
      return baseUrl + "?p=" + Uri.encode(result);
    } else {
      if (path.contains("?")) {
        return path + "&hlsData=" + Uri.encode(result);
      } else {
        return path + "?hlsData=" + Uri.encode(result);
      }
    }
  }

  public void dispense(HybridDispense dispense) {
    if (!isInitialize()) {
      return;
    }
    // Web view listeners are notified first. Then each cached applet that is still referenced and
    // running gets the event and plugin callbacks.
    for (SoftReference<WebViewDispenseListener> obj : webViewDispenseListeners) {
      WebViewDispenseListener listener = obj.get();
      if (listener != null) {
        listener.onDispense(dispense);
      }
    }
    //补发插件通知
    if (AppletsManager.getAppletsCache().size() != 0) {
      for (Map.Entry<String, SoftReference<AppletsPluginCluster>> entry :
          AppletsManager.getAppletsCache().entrySet()) {
        AppletsPluginCluster hybridPluginCluster = entry.getValue().get();
        if (hybridPluginCluster != null &&
            hybridPluginCluster.getUniMP() != null &&
            hybridPluginCluster.getUniMP().isRuning()) {
          AppletsManager
              .sendAppletEvent(
                  hybridPluginCluster.getUniMP(),
                  dispense.getDispenseType(),
                  dispense.getDispenseParam()
              );
          for (BaseHybridPlugin plugin : hybridPluginCluster.getPlugins()) {
            // Each plugin receives the cluster's last method parameter. The cluster's temporary
            // parameters are cleared only after every plugin has been called.
            plugin.dispense(dispense, hybridPluginCluster.getLastMethodParam());
          }
          hybridPluginCluster.clearTempParams();
        }
      }
    }
  }

  public boolean enableAppletMultiWindow() {
    return initializeParams != null && initializeParams.getEnableAppletMultiWindow();
  }

  public String getAppName() {
    return initializeParams == null ? "hls_hybrid" : initializeParams.getAppName();
  }

  public String getAppVersion() {
    return initializeParams == null ? "1.0.0" : initializeParams.getAppVersion();
  }

  public String getCustomOAID() {
    return initializeParams != null ? initializeParams.getCustomOAID() : null;
  }

  /**
   * Before initialize this returns PROD.
   */
  public HybridEnvironment getEnvironment() {
    if (initializeParams == null) {
      //默认取线上环境
      return HybridEnvironment.PROD;
    }
    HybridEnvironment environment = initializeParams.getHybridEnvironment();
    //赋值baseurl
    if (TextUtils.isEmpty(environment.getBaseUrl()) ||
        TextUtils.isEmpty(environment.getShareBaseUrl())) {
      // Missing URLs are filled from the DEV or PRE preset whose code matches; any other code gets
      // the PROD URLs. The stored environment object is changed in place and stored back.
      if (environment.getEnvironment() == HybridEnvironment.DEV.getEnvironment()) {
        environment
            .setBaseUrl(HybridEnvironment.DEV.getBaseUrl())
            .setShareBaseUrl(HybridEnvironment.DEV.getShareBaseUrl());
      } else if (environment.getEnvironment() == HybridEnvironment.PRE.getEnvironment()) {
        environment
            .setBaseUrl(HybridEnvironment.PRE.getBaseUrl())
            .setShareBaseUrl(HybridEnvironment.PRE.getShareBaseUrl());
      } else {
        environment
            .setBaseUrl(HybridEnvironment.PROD.getBaseUrl())
            .setShareBaseUrl(HybridEnvironment.PROD.getShareBaseUrl());
      }
      initializeParams.setHybridEnvironment(environment);
    }
    return environment;
  }

  public String getEventScheme() {
    return EVENT_HLS_API_SCHEME;
  }

  public BaseHybridPlugin getHybridPlugin(HybridPluginsType pluginType,
      String pluginName) {
    // Returns null if the name is empty, if no registered name matches exactly, or if construction
    // throws.
    BaseHybridPlugin hybridPlugin = null;
    if (TextUtils.isEmpty(pluginName)) {
      return null;
    }
    for (String name : pluginsClazzList.keySet()) {
      if (!TextUtils.equals(pluginName, name)) {
        continue;
      }
      try {
        Class<? extends BaseHybridPlugin> pluginClazz = pluginsClazzList.get(name);
        if (pluginClazz != null) {
          // A new instance is built on every call, with the requested type's string passed to the
          // constructor.
          hybridPlugin =
              pluginClazz
                  .getDeclaredConstructor(String.class)
                  .newInstance(pluginType.getPluginType());
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      break;
    }
    return hybridPlugin;
  }

  public List<BaseHybridPlugin> getHybridPlugins(HybridPluginsType pluginType) {
    List<BaseHybridPlugin> hybridPluginList = new ArrayList<>();
    // Builds one new instance per registered class. A class whose construction throws is left out,
    // so the list can hold fewer entries than are registered.
    for (Class<? extends BaseHybridPlugin> clazz : pluginsClazzList.values()) {
      try {
        hybridPluginList.add(clazz.getDeclaredConstructor(String.class)
            .newInstance(pluginType.getPluginType()));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return hybridPluginList;
  }

  public InitializeParamsBuilder getInitializeParams() {
    return initializeParams;
  }

  public String getOpenid() {
    return initializeParams == null ? "" : initializeParams.getOpenid();
  }

  public HybridProjectType getProjectType() {
    return initializeParams == null ? HybridProjectType.SDK : initializeParams.getProjectType();
  }

  public boolean hasProdEnvironment() {
    return getEnvironment().getEnvironment() == HybridEnvironment.getProdEnvironment();
  }

  /**
   * Throws IllegalStateException before initialize.
   */
  public String hostBundleId() {
    if (!isInitialize()) {
      throw new IllegalStateException("no initialization");
    }
    return getInitializeParams().getBundleId();
  }

  public Context hostPlatformContext() {
    if (!isInitialize()) {
      throw new IllegalStateException("no initialization");
    }
    Activity activity = HybridLifecycleManager.getInstance().currentActivity();
    // Prefers the current activity from the lifecycle manager and falls back to the application
    // context.
    return (activity != null) ? activity : getInitializeParams().getApplication();
  }

  /**
   * 初始化
   */
  public void initialize(InitializeParamsBuilder paramsBuilder) {
    // Marks the AMap location privacy notice as shown and agreed for the host application.
    AMapLocationClient.updatePrivacyShow(paramsBuilder.getApplication(), true, true);
    AMapLocationClient.updatePrivacyAgree(paramsBuilder.getApplication(), true);
    initializeParams = paramsBuilder;
    // Example: JSP and GAN_YUN projects use the provider schema as is. Other projects append the
    // openid, so schema "host" with openid "42" becomes "host42".
    if (paramsBuilder.getProjectType() == HybridProjectType.JSP ||
        paramsBuilder.getProjectType() == HybridProjectType.GAN_YUN) {
      hostAppSchema = paramsBuilder.getProvider().getHostAppSchema();
    } else {
      hostAppSchema = paramsBuilder.getProvider().getHostAppSchema() + paramsBuilder.getOpenid();
    }
    AppletsManager.initialize();
    HybridLifecycleManager.getInstance()
        .registerActivityLifecycleCallbacks(
            paramsBuilder.getApplication(),
            isForeground -> {
              // Each time the app comes back to the foreground, installed applets are checked for
              // updates.
              if (isForeground) {
                if (initializeParams != null) {
                  AppletsManager.checkInstalledAppletUpdated(initializeParams.getApplication());
                }
              }
            }
        );
    HybridNetworkManager.registerWifiCallback(
        paramsBuilder.getApplication(),
        wifi -> {
          // Icons and packages are predownloaded only on the first Wi-Fi callback; network
          // callbacks do nothing.
          if (!preDownloadFinish) {
            AppletsManager.preDownloadWgtAndIcon(paramsBuilder.getApplication());
            preDownloadFinish = true;
          }
          return null;
        },
        net -> null
    );
  }

  public boolean isInitialize() {
    return initializeParams != null;
  }

  public void openDebugPage(Context context) {
    if (!isInitialize()) {
      return;
    }
    DebugActivity.openDebugPage(context);
  }

  /**
   * Returns false only when not initialized or when the URI host is not "applet". After that it
   * returns true even if parsing fails; exceptions are printed.
   */
  public boolean parseShareToOpenApplet(Uri data) {
    if (!isInitialize()) {
      return false;
    }
    String host = data.getHost();
    if (!TextUtils.equals(host, "applet")) {
      return false;
    }
    // Every query parameter except "p" is merged into the query map unless the "p" JSON's own
    // query already has that key.
    Set<String> names = new HashSet<>(data.getQueryParameterNames());
    names.remove("p");
    String p = data.getQueryParameter("p");
    try {
      JSONObject json = new JSONObject(p);
      //此处直接用appId属性
      String appId = json.optString("appId");
      String redirectPath = json.optString("redirectPath");
      Map<String, Object> query = HeraclesHybridUtils.toMap(json.optJSONObject("query"));
      if (names.size() > 0) {
        for (String name : names) {
          if (!query.containsKey(name)) {
            query.put(name, data.getQueryParameter(name));
          }
        }
      }
      StringBuilder stringBuilder = new StringBuilder();
      String configPath = "";
      // A config path is built only when redirectPath is non-empty. Values are not encoded, and
      // the trailing '&' is cut off; for example, "pages/a" with {x: 1} becomes "pages/a?x=1".
      if (!TextUtils.isEmpty(redirectPath)) {
        stringBuilder
            .append(redirectPath);
        if (query.size() > 0) {
          stringBuilder.append("?");
          for (String key : query.keySet()) {
            stringBuilder
                .append(key)
                .append("=")
                .append(query.get(key))
                .append("&");
          }
          configPath = stringBuilder.substring(0, stringBuilder.length() - 1);
        } else {
          configPath = stringBuilder.toString();
        }
      }
      int env = json.optInt("env");
      //检查环境
      AppletsEnvironment environment = AppletsEnvironment.getEnvironment(env);
      // When the host runs in production, links to non-PROD applets are forced to PROD unless the
      // host's enable callback returns true.
      if (hasProdEnvironment() &&
          environment != AppletsEnvironment.PROD &&
          !initializeParams.getEnableOpenDevOrPreApplet().invoke()) {
        environment = AppletsEnvironment.PROD;
      }
      ParamsBuilder paramsBuilder =
          new ParamsBuilder(hostPlatformContext(), appId)
              .setConfigPath(configPath)
              .setExtraQueryParams(query)
              .setEnvironment(environment);
      // The applet is opened on the UI thread.
      HandlerUtils.runOnUIThread(() -> {
        AppletsManager.passAppletIdOpenApplet(paramsBuilder);
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  public void removeWebViewDispenseListener(WebViewDispenseListener listener) {
    // Removes every live entry equal to the listener; cleared references are left in place.
    Iterator<SoftReference<WebViewDispenseListener>> iterator = webViewDispenseListeners.iterator();
    while (iterator.hasNext()) {
      SoftReference<WebViewDispenseListener> obj = iterator.next();
      if (obj.get() != null) {
        if (obj.get().equals(listener)) {
          iterator.remove();
        }
      }
    }
  }

  /**
   * 保存一份用于使用的
   */
  public void setEnvironment(HybridEnvironment environment) {
    // Ignored before initialize. Any empty URLs in the stored environment are filled later by
    // getEnvironment.
    if (initializeParams != null) {
      initializeParams.setHybridEnvironment(environment);
    }
  }

  private static class Instance {

    private static final HeraclesHybridManager INSTANCE = new HeraclesHybridManager();
  }
}
