/*
 * uni-app module whose backHostApp brings the host app forward by starting the launch intent of
 * the Application context's own package.
 */
package com.dranotec.heracles.hybrid.module;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.dranotec.heracles.hybrid.HybridLifecycleManager;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * 模块方法
 */
public class HeraclesModule extends UniModule {

    /**
     * 返回宿主应用程序
     *
     * @param options 传递参数
     */
    @UniJSMethod(uiThread = true)
    public void backHostApp(JSONObject options) {
        Context context = HybridLifecycleManager.getInstance().getApplication();
        // No launch is attempted without an Application context.
        if (context == null) {
            return;
        }

        String hostAppPackage = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        // Null when the package has no launcher activity, in which case nothing is started.
        Intent intent = packageManager.getLaunchIntentForPackage(hostAppPackage);

        if (intent != null) {
            context.startActivity(intent);
        }

    }

}
