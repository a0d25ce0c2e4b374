// Stand-in for XUI (com.xuexiang.xui, JitPack only, not served): its entry point, keeping the application.
package com.xuexiang.xui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class XUI {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void debug(boolean isDebug) {
    }

    public static Context getContext() {
        if (application == null) {
            throw new IllegalStateException("XUI.init(application) has not been called");
        }
        return application;
    }

    /** Gives the activity the app theme declared in its manifest entry (or the application's). */
    public static void initTheme(Activity activity) {
        int theme = activity.getApplicationInfo().theme;
        try {
            int own = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).theme;
            if (own != 0) {
                theme = own;
            }
        } catch (Exception ignored) {
        }
        if (theme != 0) {
            activity.setTheme(theme);
        }
    }
}
