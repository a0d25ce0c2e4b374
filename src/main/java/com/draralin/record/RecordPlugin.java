/*
 * Flutter plugin that answers the RecordPlugin channel of the engine it is attached to, using the
 * cySpName preferences. On attach it creates the channel and registers itself as the handler; on
 * detach it removes the handler and drops the channel. It answers getLanguageCode with an en_US
 * fallback, getUserId with the stored string (empty when none), and loginSuccess by storing the
 * userId argument. Any other method gets notImplemented. The activity hooks keep no state, and the
 * config-change detach and reattach forward to the plain detach and attach.
 */
package com.draralin.record;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.draralin.record.utils.SharedPreferencesUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class RecordPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private MethodChannel channel = null;
    private Context context = null;

    ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void onMethodCall(@NonNull @NotNull MethodCall call, @NonNull @NotNull MethodChannel.Result result) {
        Log.e("RecordPlugin", "call.method: " + call.method);
        if ("getLanguageCode".equals(call.method)) {
            String defaultLanguage = SharedPreferencesUtil.getString("cySpName", "defaultLanguage", "en_US");
            result.success(defaultLanguage);
        } else if ("getUserId".equals(call.method)) {
            String user = SharedPreferencesUtil.getString("cySpName", "login_user_id", "");
            // Unlike the MyApp handlers, this returns the raw stored string, including the empty
            // string when no user is stored.
            result.success(user);
        } else if ("loginSuccess".equals(call.method)) {
            // userId must arrive as a String; an int argument fails the cast here, whereas the
            // MyApp handlers expect an Integer.
            String userId = call.argument("userId");
            SharedPreferencesUtil.putString("cySpName", "login_user_id", userId);
            result.success(null);
        } else {
            result.notImplemented();
        }

    }

    @Override
    public void onAttachedToEngine(@NonNull @NotNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.talktrack.record/RecordPlugin");
        context = flutterPluginBinding.getApplicationContext();
        channel.setMethodCallHandler(this);
        Log.e("RecordPlugin", "onAttachedToEngine");
    }

    @Override
    public void onDetachedFromEngine(@NonNull @NotNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        if (channel != null) {
            // The handler is cleared first so the messenger no longer calls back into this
            // instance after detach.
            channel.setMethodCallHandler(null);
        }
        channel = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }
}
