/*
 * Static helpers for the hybrid layer: fastjson parsing that returns null on failure, reading a
 * file into Base64 text, recognizing the applet plugin type, recording task activity names for
 * multi-window applets, posting toasts on the UI thread, and turning org.json objects into nested
 * maps.
 */
package com.dranotec.heracles.hybrid;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dranotec.heracles.hybrid.utils.HandlerUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class HeraclesHybridUtils {

  /**
   * Returns null for null input and for any parse error, so callers can't tell those two cases
   * apart.
   */
  public static <T> T convertData(String data, Class<T> tClass) {
    if (data == null) {
      return null;
    }
    try {
      return JSON.parseObject(data, tClass);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Reads the whole file into memory in 4 KB chunks. Base64.DEFAULT wraps its output with line
   * breaks. Returns null for an empty path or on an IOException.
   */
  public static String fileToBase64(String filePath) {
    if (TextUtils.isEmpty(filePath)) {
      return null;
    }
    File file = new File(filePath);
    //读取文件转Base64
    FileInputStream inputFile = null;
    try {
      inputFile = new FileInputStream(file);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      int len;
      byte[] bts = new byte[4096];
      //读取文件到ByteArrayOutputStream
      while ((len = inputFile.read(bts)) != -1) {
        baos.write(bts, 0, len);
      }
      byte[] bytes = baos.toByteArray();
      //可以利用Base64的encode方式进行编码转换
      inputFile.close();
      return new String(Base64.encode(bytes, Base64.DEFAULT));
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // The stream is closed again here on the normal path; a second close of a FileInputStream is
      // harmless.
      if (inputFile != null) {
        try {
          inputFile.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return null;
  }

  /**
   * The comparison ignores case.
   */
  public static boolean isAppletHybridPlugin(String plugin) {
    if (TextUtils.isEmpty(plugin)) {
      return false;
    }
    return HybridPluginsType.APPLET_PLUGIN.getPluginType().equalsIgnoreCase(plugin);
  }

  public static void sendAppletEventParams(Context context, String plugin) {
    // Runs only for the applet plugin type, and only when multi-window applets are enabled.
    if (isAppletHybridPlugin(plugin) && HeraclesHybridManager.getInstance().enableAppletMultiWindow()) {
      ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.AppTask> appTask = manager.getAppTasks();
      // At least two app tasks are needed. The first task's top activity and the second task's top
      // activity are stored as a pair.
      if(appTask.size() < 2) {
        return;
      }
      String topActivity = appTask.get(0).getTaskInfo().topActivity.getClassName();
      String lifecycleActivity = appTask.get(1).getTaskInfo().topActivity.getClassName();
      if (!TextUtils.isEmpty(topActivity) && !TextUtils.isEmpty(lifecycleActivity)) {
        HybridLifecycleManager.getInstance().updateOpenAppletsParams(new Pair<>(topActivity, lifecycleActivity));
      }
    }
  }

  public static void showToast(Context context, String message) {
    if (TextUtils.isEmpty(message)) {
      return;
    }
    // An empty message is skipped. The toast is posted to the UI thread, so this can be called
    // from any thread.
    HandlerUtils.runOnUIThread(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
  }

  /**
   * Never returns null; a null object gives an empty map, which parseShareToOpenApplet relies on
   * when "query" is absent. Nested JSONObjects are converted recursively, while arrays and other
   * values are stored unchanged.
   */
  public static Map<String, Object> toMap(JSONObject obj) {
    Map<String, Object> map = new HashMap<>();
    if (obj == null) {
      return map;
    }
    Iterator<String> keys = obj.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      try {
        Object value = obj.get(key);
        if (value instanceof JSONObject) {
          value = toMap((JSONObject) value);
        }
        map.put(key, value);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return map;
  }

}
