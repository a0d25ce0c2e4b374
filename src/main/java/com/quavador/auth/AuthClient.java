package com.quavador.auth;

import android.content.Context;
import android.util.Log;

import com.quavador.auth.config.AuthConfig;
import com.quavador.util.AiLog;

public class AuthClient {

    private AuthEngine engine;

    public AuthClient() {

        // AiLog is configured before the engine is created, so engine logging uses this setting.
        AiLog.configure(   true, false, Log.DEBUG, null );
        engine = new AuthEngine();
    }

    /**
     * The engine is nulled, so every later call on this client throws NullPointerException. The
     * client cannot be reused.
     */
    public void release() {
        engine.release();
        engine = null;
    }

    /**
     * 鉴权引擎初始化引擎
     */
    public void start() {
        engine.start();
    }

    /**
     * 发起鉴权请求
     *
     * @param context  context
     * @param config   鉴权请求配置
     * @param callback 鉴权结果回调
     */
    public void authenticate(Context context, AuthConfig config, AuthCallback callback) {
        engine.authenticate(context, config, callback);
    }

    /**
     * 取消鉴权请求
     */
    public void cancel() {
        engine.cancel();
    }

    /**
     * 是否初始化成功
     *
     * @return true: 鉴权引擎初始化成功 / false : 鉴权引擎初始化失败
     */
    public boolean isReady() {
        return engine.isReady();
    }


    /**
     * 获取鉴权引擎的 session
     *
     * @return 鉴权 session
     */
    public AuthSession getSession() {
        return engine.getSession();
    }

}
