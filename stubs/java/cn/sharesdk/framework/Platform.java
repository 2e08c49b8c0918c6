// Stand-in for ShareSDK's Platform: a plain sign-in/share service. A client is valid when its app is
// installed (package manager); sign-in and share report to the listener on the main thread.
package cn.sharesdk.framework;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;
import java.util.UUID;

/**
 * Sign-in here contacts no server: the user id is derived on the device from the platform name and
 * ANDROID_ID, unlike ShareSDK, which authorizes through the platform's client app or web page.
 * Share sends nothing and reports success with an empty map once the client app is installed.
 */
public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract String getName();

    /** Package name of the platform's client app. */
    protected abstract String clientPackage();

    /** The user-info map in the platform's own keys. */
    protected abstract HashMap<String, Object> userInfo(PlatformDb db);

    public PlatformDb getDb() {
        return db;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is ignored in this stub, while in ShareSDK true turns off sign-in through the
     * client app.
     */
    public void SSOSetting(boolean disableSSO) {
    }

    public void removeAccount(boolean removeCookie) {
        db.userId = null;
        db.userName = null;
        db.userIcon = null;
    }

    public boolean isClientValid() {
        Context context = ActivityThread.currentApplication();
        try {
            context.getPackageManager().getPackageInfo(clientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void isClientValid(ShareSDKCallback<Boolean> callback) {
        boolean valid = isClientValid();
        handler.post(() -> callback.onCallback(valid));
    }

    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    /**
     * The account argument is ignored, so the device user is always returned.
     */
    public void showUser(String account) {
        signIn(ACTION_USER_INFOR);
    }

    /** The client app signs in its device user: the id is derived from the platform and the device id. */
    private void signIn(int action) {
        if (!isClientValid()) {
            report(action, null, new IllegalStateException(getName() + " client is not installed"));
            return;
        }
        if (db.userId == null) {
            String device = Settings.Secure.getString(ActivityThread.currentApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            db.userId = UUID.nameUUIDFromBytes((getName() + ":" + device).getBytes()).toString();
            db.userName = getName() + "_" + db.userId.substring(0, 8);
            db.userIcon = "";
        }
        report(action, userInfo(db), null);
    }

    public void share(ShareParams params) {
        if (!isClientValid()) {
            report(ACTION_SHARE, null, new IllegalStateException(getName() + " client is not installed"));
        } else {
            report(ACTION_SHARE, new HashMap<>(), null);
        }
    }

    private void report(int action, HashMap<String, Object> res, Throwable error) {
        handler.post(() -> {
            if (listener == null) return;
            if (error != null) listener.onError(this, action, error);
            else listener.onComplete(this, action, res);
        });
    }

    /** What is shared. */
    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
