/*
 * Flutter host activity that opens a method channel once its engine is configured, then launches
 * Ac_Welcome. Through the channel, Dart code reads the saved language code and login user id and
 * reports a successful login. These values live in the same shared preferences store from which
 * Ac_Feedback reads its user id.
 */
package com.draralin.record.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draralin.record.utils.SharedPreferencesUtil;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class Ac_InitStart extends FlutterActivity {
    MethodChannel channel;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        Log.e("Ac_InitStart", "configureFlutterEngine");

        // The channel name must match the one used on the Dart side, or Dart calls will not reach
        // this handler.
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.talktrack.record/RecordPlugin");
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                Log.e("RecordPlugin", "call.method: " + call.method);

                if ("getLanguageCode".equals(call.method)) {
                    // Falls back to en_US when no language has been saved.
                    result.success(SharedPreferencesUtil.getString("cySpName", "defaultLanguage", "en_US"));
                } else if ("getUserId".equals(call.method)) {
                    // Returns an empty string rather than null when no user is stored.
                    result.success(SharedPreferencesUtil.getString("cySpName", "login_user_id", ""));
                } else if ("loginSuccess".equals(call.method)) {
                    // Stores the userId argument under the key submitFeedback reads, then replies
                    // with null to complete the Dart call.
                    SharedPreferencesUtil.putString("cySpName", "login_user_id", (String)call.argument("userId"));
                    result.success(null);
                } else {
                    // Unknown method names are answered as not implemented, so the Dart caller
                    // gets that result instead of waiting without a reply.
                    result.notImplemented();
                }
            }
        });

        // Starts Ac_Welcome on top of this activity each time the engine is configured, right
        // after the handler is registered.
        startActivity(new Intent(Ac_InitStart.this, Ac_Welcome.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
