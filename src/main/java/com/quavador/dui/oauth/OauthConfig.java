/*
 * Groups configuration as nested types; PrefenenceKey is the only one.
 */
package com.quavador.dui.oauth;

public class OauthConfig {

    public static class PrefenenceKey {

    }

}
