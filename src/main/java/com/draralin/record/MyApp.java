/*
 * Application entry point that sets up shared libraries, the HTTP client, Bluetooth and two cached
 * Flutter engines, and answers Flutter calls on their channels. onCreate stores the instance and
 * context in statics first. It then initializes preferences, UI, networking, RxJava error handling
 * and the BLE controller, and builds the engines last. Each engine gets its own MethodChannel with
 * a handler that reads and writes the login id and language in the cySpName preferences, saves
 * profile edits through updateUserInfo, and handles login and logout. The static currentUser and
 * currentActivity are shared by these handlers and by the update callback.
 */
package com.draralin.record;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.draralin.record.base.http.MyHttpUtils;
import com.draralin.record.base.model.BaseModel;
import com.draralin.record.base.model.BaseView;
import com.draralin.record.constant.SystemConfigConstant;
import com.draralin.record.constant.UrlCenter;
import com.draralin.record.core.BaseActivity;
import com.draralin.record.model.UserVo;
import com.draralin.record.service.DeviceService;
import com.draralin.record.ui.Ac_Main;
import com.draralin.record.utils.LogUtils;
import com.draralin.record.utils.SharedPreferencesUtil;
import com.draralin.record.utils.sdkinit.XBasicLibInit;
import com.ble.BleController;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.polidea.rxandroidble2.RxBleClient;
import com.xuexiang.xui.XUI;
import com.xuexiang.xutil.app.ActivityUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApp extends Application {

    public double longitude;
    public double latitude;
    /**
     * Set in onCreate before any other setup, so getInstance and getAppContext return null until
     * onCreate has run.
     */
    private static MyApp instance;
    private static Context appContext;

    //当前用户
    public static UserVo currentUser;

    /**
     * Read by the logout handlers and by a successful profile update, each without a null check,
     * so it must point to a live activity by the time either runs.
     */
    public static BaseActivity currentActivity;

    /**
     * Both fields are overwritten on each call to initFlutterEngines, so they always refer to the
     * channels of the newest engines.
     */
    private MethodChannel dataChannel;
    private MethodChannel loginChannel;
    public String defaultValue = "";

    /**
     * 关闭 Android P 及以上的隐藏 API 警告弹窗
     */
    private void hideHiddenApiWarning() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Each reflective step has its own try block, so a failure in the first does not skip
            // the second; failures are only printed.
            try {
                Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(String.class).setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Gets the current ActivityThread through its static currentActivityThread method
                // and sets its mHiddenApiWarningShown field to true, so the warning counts as
                // already shown.
                Class<?> aClass = Class.forName("android.app.ActivityThread");
                Method declaredMethod = aClass.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                Object activityThread = declaredMethod.invoke(null);
                Field mHiddenApiWarningShown = aClass.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启用严格模式
     */
    private void enableStrictMode() {
        // The builder gets no detect or penalty calls, so the installed VM policy turns on no
        // checks.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    /**
     * XUI初始化
     */
    private void initXUI() {
        //XUI
        XUI.init(this);
        XUI.debug(false);
        //设置图片选择处理目录
        PictureFileUtils.setAppName("xui");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files are installed right after the base context is attached and before
        // onCreate runs, so classes from them can load during startup.
        MultiDex.install(this);
    }

    /**
     * Clears every cached engine and then builds two of them: one starts at route /my/data and is
     * cached under the key /my/data, and one starts at /login and is cached under my_engine_id. It
     * is called from onCreate and again from each loginSuccess handler, so every login rebuilds
     * both engines and replaces both channel fields.
     */
    public void initFlutterEngines(){
        // 创建 FlutterEngine 实例
        FlutterEngineCache.getInstance().clear();
        // The initial route has to be set before executeDartEntrypoint, because Dart reads the
        // route when it starts.
        FlutterEngine flutterEngine = new FlutterEngine(this);
        flutterEngine.getNavigationChannel().setInitialRoute("/my/data");
        // 预编译 Dart 代码
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());

        // 缓存预编译的 FlutterEngine 实例
        FlutterEngineCache.getInstance().put("/my/data", flutterEngine);

        // Plugins are registered before the channel below is created. A messenger keeps one
        // handler per channel name, so this handler replaces any handler set on the same name
        // during registration.
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        /* 设置 MethodChannel */
        dataChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.talktrack.record/RecordPlugin");
        // Dispatches by method name. Unknown names get a null success rather than notImplemented,
        // so Dart callers on this channel never see a missing-plugin error.
        dataChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                Log.e("RecordPlugin2", "call.method: " + call.method);
                if ("getLanguageCode".equals(call.method)) {
                    // Falls back to en_US when no language has been stored.
                    String defaultLanguage = SharedPreferencesUtil.getString("cySpName", "defaultLanguage", "en_US");
                    result.success(defaultLanguage);
                } else if ("getUserId".equals(call.method)) {
                    String user = SharedPreferencesUtil.getString("cySpName", "login_user_id", "");
                    // An empty stored id is answered with null, because Integer.valueOf does not
                    // accept the empty default.
                    result.success("".equals(user) ? null : Integer.valueOf(user));
                } else if ("loginSuccess".equals(call.method)) {
                    Log.e("TAG", "call.argument(\"userId\"))" + call.argument("userId"));
                    // userId must arrive as an Integer, which is stored as its decimal string, so
                    // 1024 becomes "1024". A missing or non-Integer value throws here, before
                    // anything is stored.
                    String user = "" + ((Integer) call.argument("userId")).intValue();
                    // The id is saved before the engines are rebuilt, so getUserId on the new
                    // engines returns the logged-in user.
                    SharedPreferencesUtil.putString("cySpName", "login_user_id", user);
                    result.success(null);
                    // 创建 FlutterEngine 实例
                    MyApp.getInstance().initFlutterEngines();
                    ActivityUtils.startActivity(Ac_Main.class);
                } else if ("savePlayerInfo".equals(call.method)) {
                    Log.e("TAG", "call.argument(\"avatar\"))" + call.argument("avatar"));
                    Log.e("TAG", "call.argument(\"nickName\"))" + call.argument("nickName"));
                    Log.e("TAG", "call.argument(\"email\"))" + call.argument("email"));
                    // The password is logged only as a fixed mask, never its value.
                    Log.e("TAG", "call.argument(\"passwd\"))" + "***");

                    // Arguments are passed on exactly as read, so any of them may be null;
                    // updateUserInfo leaves out a null email or password.
                    updateUserInfo(call.argument("avatar"), call.argument("nickName"), call.argument("email"), call.argument("passwd"));
                    result.success(null);
                } else if ("notifyExit".equals(call.method)) {
                    // getInstance2 must return a running service here, because its result is used
                    // without a null check.
                    DeviceService.getInstance2().stopSelf();
                    SharedPreferencesUtil.putString("cySpName", "loginPhoneNum", "");
                    SharedPreferencesUtil.putString("cySpName", "login_user_id", "");
                    // The flag ends up true whether or not a connection existed, since it is set
                    // both before the check and inside it.
                    DeviceService.bleConnectedFlag = true;
                    if (BleController.getInstance().isConnected()) {
                        DeviceService.bleConnectedFlag = true;
                        BleController.getInstance().disconnect();
                    }
                    currentUser = null;
                    result.success(null);
                    currentActivity.finish();
                } else {
                    result.success(null);
                }
            }
        });

        FlutterEngine flutterEngine2 = new FlutterEngine(this);
        flutterEngine2.getNavigationChannel().setInitialRoute("/login");
        // 预编译 Dart 代码
        flutterEngine2.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());

        // 缓存预编译的 FlutterEngine 实例
        FlutterEngineCache.getInstance().put("my_engine_id", flutterEngine2);

        GeneratedPluginRegistrant.registerWith(flutterEngine2);

        /* 设置 MethodChannel */
        loginChannel = new MethodChannel(flutterEngine2.getDartExecutor().getBinaryMessenger(), "com.talktrack.record/RecordPlugin");
        // Matches the /my/data handler except for its log tag. A change to one must be copied to
        // the other for both engines to answer alike.
        loginChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                Log.e("RecordPlugin", "call.method: " + call.method);
                if ("getLanguageCode".equals(call.method)) {
                    String defaultLanguage = SharedPreferencesUtil.getString("cySpName", "defaultLanguage", "en_US");
                    result.success(defaultLanguage);
                } else if ("getUserId".equals(call.method)) {
                    String user = SharedPreferencesUtil.getString("cySpName", "login_user_id", "");
                    result.success("".equals(user) ? null : Integer.valueOf(user));
                } else if ("loginSuccess".equals(call.method)) {
                    Log.e("TAG", "call.argument(\"userId\"))" + call.argument("userId"));
                    String user = "" + ((Integer) call.argument("userId")).intValue();
                    SharedPreferencesUtil.putString("cySpName", "login_user_id", user);
                    result.success(null);

                    // 创建 FlutterEngine 实例
                    MyApp.getInstance().initFlutterEngines();
                    ActivityUtils.startActivity(Ac_Main.class);
                } else if ("savePlayerInfo".equals(call.method)) {
                    Log.e("TAG", "call.argument(\"avatar\"))" + call.argument("avatar"));
                    Log.e("TAG", "call.argument(\"nickName\"))" + call.argument("nickName"));
                    Log.e("TAG", "call.argument(\"email\"))" + call.argument("email"));
                    Log.e("TAG", "call.argument(\"passwd\"))" + "***");

                    updateUserInfo(call.argument("avatar"), call.argument("nickName"), call.argument("email"), call.argument("passwd"));
                    result.success(null);
                } else if ("notifyExit".equals(call.method)) {
                    DeviceService.getInstance2().stopSelf();
                    SharedPreferencesUtil.putString("cySpName", "loginPhoneNum", "");
                    SharedPreferencesUtil.putString("cySpName", "login_user_id", "");
                    DeviceService.bleConnectedFlag = true;
                    if (BleController.getInstance().isConnected()) {
                        DeviceService.bleConnectedFlag = true;
                        BleController.getInstance().disconnect();
                    }
                    currentUser = null;
                    result.success(null);
                    currentActivity.finish();
                } else {
                    result.success(null);
                }
            }
        });
        Log.e("MyApp", "initMethodChannel ");
    }

    /**
     * Sends the profile fields for the stored user id. With no stored id nothing is sent and no
     * callback fires.
     */
    void updateUserInfo(String headerIcon, String nickName, String email, String passwd) {
        String userId = SharedPreferencesUtil.getString("cySpName", "login_user_id", "");
        if (!"".equals(userId)) {
            // The anonymous subclass keeps the generic type at runtime, so the response is parsed
            // as a BaseModel that wraps a UserVo.
            Type type = new TypeToken<BaseModel<UserVo>>() {
            }.getType();
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("userId", userId);
            requestParams.put("headerIcon", headerIcon);
            requestParams.put("nickName", nickName);
            // mark is always sent as an empty string.
            requestParams.put("mark", "");
            // Volley sends no null value, so an email or password that the page leaves out stays out.
            if (email != null) requestParams.put("email", email);
            if (passwd != null) requestParams.put("passwd", passwd);
            // Only a result code of 1 counts as success: currentUser is replaced with the returned
            // data and ACTION_USER_INFO_MODIFY is passed to the current activity's
            // sendLocalAction. Network and other errors are ignored, leaving currentUser
            // unchanged.
            BaseView baseView = new BaseView() {
                @Override
                public void onDataLoaded(BaseModel model, int requestCode) {
                    if (model != null && model.getResultCode() == 1) {
                        currentUser = (UserVo) model.getData();
                        currentActivity.sendLocalAction("ACTION_USER_INFO_MODIFY");
                    }
                }

                @Override
                public void onNetworkError(int requestCode) {

                }

                @Override
                public void onError(int e, String msg, int requestCode) {

                }
            };
            // Request code 0, which none of the callbacks above read.
            MyHttpUtils.requestString(appContext, type, UrlCenter.updateUserUrl, requestParams, baseView, 0);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // These statics are set first because later setup and the Flutter handlers reach the app
        // through getInstance and appContext.
        instance = this;
        appContext = this;
        enableStrictMode();
        LogUtils.setDebug(true);

        BleController.getInstance().setDebug(true);
        RxBleClient.setLogLevel(2);


        //sharedPreferences初始化
        SharedPreferencesUtil.init(this);
        //普通配置初始化
        SystemConfigConstant.init();
        initXUI();
        XBasicLibInit.init(this);

        //OkHttp 客户端及 Cookie 持久化
        CookieJarImpl cookieJar = new CookieJarImpl(new PersistentCookieStore(getApplicationContext()));
        // Connect and read both time out after 10 seconds. Cookies are kept by the persistent
        // cookie store, and OkHttpUtils is set to use this client.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar)
                .build();
        OkHttpUtils.initClient(okHttpClient);


        // Does anything only on Android P (API 28) and above.
        hideHiddenApiWarning();

        //打开RxJava异常处理
        setRxJavaErrorHandler();

        BleController.getInstance().init(instance);

        // The engines are built last, after preferences and the BLE controller are ready, because
        // their handlers use both.
        initFlutterEngines();

    }


    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static MyApp getInstance() {
        return instance;
    }


    /**
     * RxJava 全局异常处理，只记录日志
     */
    private static void handleRxJavaError(Throwable e) throws Exception {
        // Logs only the message, so the throwable is swallowed rather than rethrown.
        LogUtils.error("MyApplication", "MyApplication setRxJavaErrorHandler " + e.getMessage());
    }

    /**
     * 打开RxJava异常处理
     */
    private void setRxJavaErrorHandler() {
        // Once a handler is set, RxJava sends errors it cannot deliver here instead of to the
        // thread's uncaught-exception handler, so those errors no longer end the process.
        RxJavaPlugins.setErrorHandler(MyApp::handleRxJavaError);
    }


}
