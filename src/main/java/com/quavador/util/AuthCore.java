/*
 * Lists the device authorization failures, each with a numeric code and a description; the code is
 * read through a static getter.
 */
package com.quavador.util;

/**
 * Errors of the device authorization and their numeric codes.
 */
public class AuthCore {

    /**
     * The codes run 70601 to 70611, then 70618 and 70623 to 70627. The constants are not declared
     * in code order, so ordinal() does not follow the codes.
     */
    public enum AuthError {
        ERR_NET_CONNECT(70601, "can not connect to auth server"),
        ERR_PROFILE_GET(70602, "can not get valid profile"),
        ERR_API_KEY_INVALID(70603, "invalid api key"),
        ERR_PRODUCT_ID_INVALID(70604, "invalid product id"),
        ERR_PROFILE_NO_EXIST(70605, "profile does not exist"),
        ERR_PROFILE_DISABLED(70606, "profile is disabled"),
        ERR_PROFILE_EXPIRED(70607, "profile is expired"),
        ERR_PROFILE_NO_MATCH_DEVICE(70608, "profile does not match this device"),
        ERR_PROFILE_SAVE(70609, "can not save profile"),
        ERR_PROFILE_NO_MACTH_PRODUCT_ID(70610, "profile does not match the product id"),
        ERR_PROFILE_READ(70611, "can not read profile"),
        ERR_SHA256_INVALID(70623, "sha256 does not match"),
        ERR_CERTIFICATION_INVALID(70624, "invalid certification"),
        ERR_NET_TIMEOUT(70618, "auth server timeout"),
        ERR_PRODUCT_KEY_INVALID(70625, "invalid productKey or productSecret"),
        ERR_EXCEED_MAX_TRIAL_NUM(70626, "exceed the max number of trials"),
        ERR_PROFILE_SCOPE(70627, "invalid scope in trial profile");

        private final int code;
        private final String description;

        AuthError(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Reads the private field directly, which is allowed because the enum is nested in this class;
     * a null error throws NullPointerException.
     */
    public static int getCode(AuthError error) {
        return error.code;
    }
}
