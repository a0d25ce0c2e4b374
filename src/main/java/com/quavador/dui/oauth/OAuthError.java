/*
 * Declares the OAuthError type, which holds no fields or methods.
 */
package com.quavador.dui.oauth;

public class OAuthError {
}
