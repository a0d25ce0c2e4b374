package com.quavador.auth;

import com.quavador.util.AuthCore;

/**
 * Implemented by AuthManager's adapter, which forwards both results to AuthRequest.Callback.
 */
public interface AuthCallback {


    /**
     * 鉴权成功的回调
     *
     */
    void onAuthSuccess();

    /**
     * 鉴权失败的回调
     *
     * @param error 错误信息
     */
    void onAuthError(AuthCore.AuthError error);
}
