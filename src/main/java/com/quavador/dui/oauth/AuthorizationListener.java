package com.quavador.dui.oauth;

/**
 * Receives the outcome of the OAuth dialog. onError also gets WebView load error descriptions.
 */
public interface AuthorizationListener {
    /**
     * 授权成功
     * @param result 授权结果，包含openId、auth_code、state等参数
     */
    void onSuccess(AuthorizationResult result);

    /**
     * 授权失败
     * @param errorMsg
     */
    void onError(String errorMsg);
}
