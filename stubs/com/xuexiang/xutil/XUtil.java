// Stand-in for XUtil (com.xuexiang.xutil, JitPack only, not served): its entry point, keeping the application and the top activity.
package com.xuexiang.xutil;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public final class XUtil {
    private static Application application;
    private static boolean debug;
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    private XUtil() {
    }

    /** Keeps the application and follows which activity is in front. */
    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (topActivity.get() == activity) {
                    topActivity = new WeakReference<>(null);
                }
            }
        });
    }

    /**
     * Here the flag is only stored and read nowhere, while XUtil's own call switches its logging
     * on or off.
     */
    public static void debug(boolean isDebug) {
        debug = isDebug;
    }

    public static Context getContext() {
        if (application == null) {
            throw new IllegalStateException("XUtil.init(application) has not been called");
        }
        return application;
    }

    /** The activity in front, or null. */
    public static Activity getTopActivity() {
        return topActivity.get();
    }
}
