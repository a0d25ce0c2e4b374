/*
 * Stand-in for the Flutter embedding (io.flutter, not served by any Maven registry): a plain host
 * with no Dart VM. Messages sent on a channel reach the handler registered for it on the same
 * messenger, so the Dart side's calls can be made from Java.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** The Activity an ActivityAware plugin is attached to. */
public interface ActivityPluginBinding {
    Activity getActivity();
}
