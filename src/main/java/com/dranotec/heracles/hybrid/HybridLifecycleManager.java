/*
 * Single shared tracker of the host application's activities, fed by lifecycle callbacks that
 * registerActivityLifecycleCallbacks installs on the given Application. It keeps a weak reference
 * to the activity last created or resumed, so it does not keep a finished activity alive. It also
 * counts started activities to report foreground entry and exit to one listener. Until
 * registration runs, getApplication and currentActivity both return null.
 */
package com.dranotec.heracles.hybrid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import java.lang.ref.WeakReference;

/**
 * Follows the host's activities: the current one, foreground changes and the application.
 */
public class HybridLifecycleManager {

    public interface OnForegroundChangedListener {
        void onForegroundChanged(boolean isForeground);
    }

    private static final HybridLifecycleManager INSTANCE = new HybridLifecycleManager();

    private Application application;
    /**
     * Starts out holding null, so currentActivity() can call get() before any activity exists.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Number of activities between onStart and onStop; 0 means the app is in the background.
     */
    private int startedCount = 0;
    private Pair<String, String> openAppletsParams;

    public static HybridLifecycleManager getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return application;
    }

    public Activity currentActivity() {
        return currentActivity.get();
    }

    public void updateOpenAppletsParams(Pair<String, String> params) {
        openAppletsParams = params;
    }

    public void registerActivityLifecycleCallbacks(Application application,
            OnForegroundChangedListener listener) {
        this.application = application;
        // Resets the counter and the reference at the start of this registration.
        startedCount = 0;
        currentActivity = new WeakReference<>(null);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment: only the change from 0 to 1 started activities fires true.
                // Starting a second activity while the first is still started fires nothing.
                if (startedCount++ == 0) {
                    listener.onForegroundChanged(true);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement: fires false only when the last started activity stops. When
                // moving between two activities, the new one starts before the old one stops, so
                // the count stays above 0.
                if (--startedCount == 0) {
                    listener.onForegroundChanged(false);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears the reference only if the destroyed activity is still the current one, so
                // destroying a background activity leaves the resumed one in place.
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
    }
}
