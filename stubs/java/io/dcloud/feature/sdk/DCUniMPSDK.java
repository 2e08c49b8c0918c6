// Stand-in for the uni-app mini-program runtime: releases .wgt packages, keeps which applets run, relays events.
package io.dcloud.feature.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * No applet code runs here, unlike the uni-app runtime, which shows each applet in its own screen.
 * Packages are only unzipped, opened applets are only recorded, host events are stored, and script
 * events, menu taps and module calls come from whoever calls the stub.
 */
public class DCUniMPSDK {

    public interface InitCallback {
        void onInitFinished(boolean isSuccess);
    }

    public interface CapsuleMenuCallback {
        void menuButtonClicked(String appId);
    }

    public interface MenuButtonCallback {
        void onClick(String appId, String buttonId);
    }

    public interface EventCallback {
        void onUniMPEventReceive(String appId, String event, Object data, DCUniMPJSCallback callback);
    }

    public interface ReleaseCallback {
        void onCallBack(int code, Object message);
    }

    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();

    private Context context;
    private CapsuleMenuCallback capsuleMenuCallback;
    private MenuButtonCallback menuButtonCallback;
    private EventCallback eventCallback;
    private final Map<String, UniMP> running = new HashMap<>();
    private final Map<String, Class<? extends UniModule>> moduleClasses = new HashMap<>();
    private final Map<String, UniModule> modules = new HashMap<>();

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    /**
     * The config is ignored, so its menu items and background flag take no effect. Success is
     * reported at once, on the caller's thread.
     */
    public void initialize(Context context, DCSDKInitConfig config, InitCallback callback) {
        this.context = context.getApplicationContext();
        callback.onInitFinished(true);
    }

    public boolean isInitialize() {
        return context != null;
    }

    public void setCapsuleMenuButtonClickCallBack(CapsuleMenuCallback callback) {
        capsuleMenuCallback = callback;
    }

    public void setDefMenuButtonClickCallBack(MenuButtonCallback callback) {
        menuButtonCallback = callback;
    }

    public void setOnUniMPEventCallBack(EventCallback callback) {
        eventCallback = callback;
    }

    public String getAppBasePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/apps/";
    }

    private File wwwDir(String appId) {
        return new File(getAppBasePath(context) + appId + "/www");
    }

    public boolean isExistsApp(String appId) {
        return context != null && new File(wwwDir(appId), "manifest.json").isFile();
    }

    /**
     * The "version" object ({name, code}) of the released manifest.json, or null.
     */
    public JSONObject getAppVersionInfo(String appId) {
        try {
            File manifest = new File(wwwDir(appId), "manifest.json");
            String text = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
            return new JSONObject(text).optJSONObject("version");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unzips the package into <base>/<appId>/www/ (replacing what was there); code 1 is success.
     */
    public void releaseWgtToRunPath(String appId, UniMPReleaseConfiguration config, ReleaseCallback callback) {
        // config.password is never read, while the uni-app runtime uses it to open
        // password-protected packages.
        File www = wwwDir(appId);
        deleteAll(www);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(config.wgtPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(www, entry.getName());
                if (!out.getCanonicalPath().startsWith(www.getCanonicalPath())) {
                    throw new IllegalStateException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zip, os);
                }
            }
            if (!new File(www, "manifest.json").isFile()) {
                throw new IllegalStateException("no manifest.json in " + config.wgtPath);
            }
            callback.onCallBack(1, null);
        } catch (Exception e) {
            deleteAll(www);
            callback.onCallBack(-1, e.getMessage());
        }
    }

    /**
     * No screen opens; the applet is only recorded as running.
     */
    public IUniMP openUniMP(Context context, String appId, UniMPOpenConfiguration configuration) throws Exception {
        if (!isExistsApp(appId)) {
            throw new Exception("applet " + appId + " is not released");
        }
        UniMP uniMP = new UniMP(appId, configuration);
        running.put(appId, uniMP);
        return uniMP;
    }

    public IUniMP getRunningApplet(String appId) {
        return running.get(appId);
    }

    /**
     * Starts an activity over the applet (here: in a new task of the host).
     */
    public void startActivityForUniMPTask(String appId, Intent intent, int requestCode, int toRunPageIndex) {
        // requestCode and toRunPageIndex are ignored, and no result comes back to the applet.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void registerUniModule(String name, Class<? extends UniModule> moduleClass) {
        moduleClasses.put(name, moduleClass);
    }

    /**
     * Calls a module's @UniJSMethod by name, as an applet's script does; one module instance per name.
     */
    public Object callModuleMethod(String moduleName, String methodName, Object... args) throws Exception {
        Class<? extends UniModule> moduleClass = moduleClasses.get(moduleName);
        if (moduleClass == null) {
            throw new IllegalArgumentException("no module " + moduleName);
        }
        UniModule module = modules.get(moduleName);
        if (module == null) {
            module = moduleClass.getDeclaredConstructor().newInstance();
            modules.put(moduleName, module);
        }
        for (Method method : moduleClass.getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(UniJSMethod.class)
                    && method.getParameterTypes().length == args.length) {
                // The uiThread flag of @UniJSMethod is not honored: the method runs on the
                // caller's thread.
                return method.invoke(module, args);
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * One opened applet: keeps the events the host sent it and lets its script call the host.
     */
    public class UniMP implements IUniMP {
        private final String appId;
        public final UniMPOpenConfiguration configuration;
        public final List<Pair<String, Object>> receivedEvents = new ArrayList<>();
        private boolean runing = true;

        UniMP(String appId, UniMPOpenConfiguration configuration) {
            this.appId = appId;
            this.configuration = configuration;
        }

        @Override
        public boolean isRuning() {
            return runing;
        }

        @Override
        public boolean closeUniMP() {
            runing = false;
            running.remove(appId);
            return true;
        }

        @Override
        public boolean sendUniMPEvent(String event, Object data) {
            if (!runing) {
                return false;
            }
            receivedEvents.add(new Pair<>(event, data));
            return true;
        }

        /** The applet's uni.sendNativeEvent. */
        public void sendNativeEvent(String event, Object data, DCUniMPJSCallback callback) {
            if (eventCallback != null) {
                eventCallback.onUniMPEventReceive(appId, event, data, callback);
            }
        }

        /** A tap on the capsule's menu button. */
        public void clickCapsuleMenu() {
            if (capsuleMenuCallback != null) {
                capsuleMenuCallback.menuButtonClicked(appId);
            }
        }

        /** A tap on an item of the capsule menu's sheet. */
        public void clickMenuItem(String buttonId) {
            if (menuButtonCallback != null) {
                menuButtonCallback.onClick(appId, buttonId);
            }
        }
    }
}
