/*
 * Holds the authorization page address and the token refresh endpoint address.
 */
package com.quavador.dui.oauth;

public class OAuthConstants {
    public static String AUTH_URL= "https://oauth2.voice-platform.example/index.html?#/hybrid/oauth/auth";
    public static String REFRESH_URL= "https://oauth2.voice-platform.example/oauth/refresh";
}
