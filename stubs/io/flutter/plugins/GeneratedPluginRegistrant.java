/*
 * Stand-in for the Flutter embedding (io.flutter, not served by any Maven registry): a plain host
 * with no Dart VM. Messages sent on a channel reach the handler registered for it on the same
 * messenger, so the Dart side's calls can be made from Java.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/** What Flutter's tooling generates for this app: registers its plugin, RecordPlugin. */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.draralin.record.RecordPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin record_plugin, com.draralin.record.RecordPlugin", e);
        }
    }
}
