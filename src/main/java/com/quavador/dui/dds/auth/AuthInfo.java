package com.quavador.dui.dds.auth;

/**
 * Who an OAuth authorization code belongs to: the user and the OAuth client id.
 */
public class AuthInfo {

    private String userId;
    private String clientId;

    public String getUserId() {
        return userId;
    }

    public String getClientId() {
        return clientId;
    }
}
