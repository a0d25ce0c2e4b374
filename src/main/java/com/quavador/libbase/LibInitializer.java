/*
 * Keeps the application Context in a static field for library code that has no Context of its own.
 * The first call to getInstance stores the application context of whatever Context it receives and
 * logs a fixed block of version labels. Later calls return the same instance and ignore their
 * argument. getAppContext reads the stored field and fails until that first call has happened.
 */
package com.quavador.libbase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.util.Objects;

/**
 * libbase初始化类，示例</br>
 * LibInitializer.getInstance(getApplicationContext())
 */
public final class LibInitializer {
    @SuppressLint("StaticFieldLeak") // false positive, getApplicationContext is safe
    private static Context appContext;
    private static volatile LibInitializer instance;

    private LibInitializer(Context context) {
        appContext = context.getApplicationContext();
        logVersion();
    }

    public static LibInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (LibInitializer.class) {
                if (instance == null) {
                    instance = new LibInitializer(context);
                }
            }
        }
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException with this message when getInstance has not yet run.
        return Objects.requireNonNull(appContext, "you should init first");
    }

    private void logVersion() {
        StringBuilder builder = new StringBuilder()
                .append(" ")
                .append("\r\n")
                .append("++++++++++++++++++++++")
                .append("\r\n")
                .append("DUMP FOR LITE VERSION").append("\r\n")
                .append("JniLibVersion = ").append("20191205A").append("\r\n")
                .append("JniLibVersion.so_version = ").append("1.17.0").append("\r\n")
                .append("LibVersion = ").append("20191205B").append("\r\n")
                .append("LibVersion.useJniVersion = ").append("20191205A").append("\r\n")
                .append("---------------------");
        // Logged at info level under the tag Version, and only once, since the constructor runs a
        // single time.
        Log.i("Version", builder.toString());

    }
}
