/*
 * A plain holder for the tokens of one OAuth reply, filled by setters and read by getters, with no
 * checks on any value.
 */
package com.quavador.dui.oauth;

/**
 * Tokens an OAuth token request returned; expiresIn is in seconds.
 */
public class TokenResult {

    private String accessToken;
    private String refreshToken;
    /**
     * Stays 0 when never set; no unit conversion happens in this class.
     */
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }
}
