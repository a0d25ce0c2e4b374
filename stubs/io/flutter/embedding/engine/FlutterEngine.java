/*
 * Stand-in for the Flutter embedding (io.flutter, not served by any Maven registry): a plain host
 * with no Dart VM. Messages sent on a channel reach the handler registered for it on the same
 * messenger, so the Dart side's calls can be made from Java.
 */
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

/**
 * An engine: its messenger (the DartExecutor), navigation channel and plugins. Like the real one
 * it registers the app's generated plugins when made.
 */
public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final NavigationChannel navigationChannel = new NavigationChannel();
    private final Plugins plugins = new Plugins();
    private Activity activity;

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        registerGeneratedPlugins(this);
    }

    /** Calls the app's generated io.flutter.plugins.GeneratedPluginRegistrant, found by name as the real engine does. */
    public static void registerGeneratedPlugins(FlutterEngine engine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getDeclaredMethod("registerWith", FlutterEngine.class)
                    .invoke(null, engine);
        } catch (Exception e) {
            android.util.Log.w("FlutterEngine", "Tried to automatically register plugins with FlutterEngine (" + engine + ") but could not find or invoke the GeneratedPluginRegistrant.");
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** Shows this engine in an Activity: its ActivityAware plugins are told. */
    public void attachToActivity(final Activity activity) {
        detachFromActivity();
        this.activity = activity;
        for (FlutterPlugin p : plugins.all.values()) {
            if (p instanceof ActivityAware) {
                ((ActivityAware) p).onAttachedToActivity(new ActivityPluginBinding() {
                    @Override
                    public Activity getActivity() {
                        return activity;
                    }
                });
            }
        }
    }

    public void detachFromActivity() {
        if (activity == null) {
            return;
        }
        activity = null;
        for (FlutterPlugin p : plugins.all.values()) {
            if (p instanceof ActivityAware) {
                ((ActivityAware) p).onDetachedFromActivity();
            }
        }
    }

    /** Detaches every plugin; the engine is not used afterwards. */
    public void destroy() {
        detachFromActivity();
        for (FlutterPlugin p : plugins.all.values()) {
            p.onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding(context, this, dartExecutor));
        }
        plugins.all.clear();
    }

    private class Plugins implements PluginRegistry {
        final Map<Class<?>, FlutterPlugin> all = new LinkedHashMap<>();

        @Override
        public void add(FlutterPlugin plugin) {
            if (all.containsKey(plugin.getClass())) {
                return;
            }
            all.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, FlutterEngine.this, dartExecutor));
        }

        @Override
        public boolean has(Class<? extends FlutterPlugin> pluginClass) {
            return all.containsKey(pluginClass);
        }

        @Override
        public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
            return all.get(pluginClass);
        }
    }
}
