/*
 * Carries the authorization code, state and openId taken from the authorize redirect.
 * AuthorizeResponseCallback fills it and hands it to AuthorizationListener.onSuccess; toString
 * prints all three fields.
 */
package com.quavador.dui.oauth;

public class AuthorizationResult {
    private String authCode;
    private String state;
    private String openId;

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "AuthorizationResult{" +
                "authCode='" + authCode + '\'' +
                ", state='" + state + '\'' +
                ", openId='" + openId + '\'' +
                '}';
    }
}
