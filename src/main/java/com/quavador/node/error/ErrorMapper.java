/*
 * Translates AuthCore.AuthError values into AuthErrorCode entries, each carrying a six-digit code
 * and a readable message. AuthProxy's callback calls toAuthError and puts the result's shortCode
 * and getMessage into the failure message it publishes.
 */
package com.quavador.node.error;

import com.quavador.util.AuthCore;

public class ErrorMapper {

    public static AuthErrorCode toAuthError(AuthCore.AuthError error) {
        // This starting value is what any AuthError without a case below maps to, so such errors
        // return 070622 instead of leaving err unset. A null error throws NullPointerException at
        // the switch, as switching on an enum does.
        AuthErrorCode err = AuthErrorCode.ERR_070622;
        switch (error) {
            case ERR_NET_CONNECT:
                err = AuthErrorCode.ERR_070601;
                break;
            case ERR_PROFILE_GET:
                err = AuthErrorCode.ERR_070602;
                break;
            case ERR_API_KEY_INVALID:
                err = AuthErrorCode.ERR_070603;
                break;
            case ERR_PRODUCT_ID_INVALID:
                err = AuthErrorCode.ERR_070604;
                break;
            case ERR_PROFILE_NO_EXIST:
                err = AuthErrorCode.ERR_070605;
                break;
            case ERR_PROFILE_DISABLED:
                err = AuthErrorCode.ERR_070606;
                break;
            case ERR_PROFILE_EXPIRED:
                err = AuthErrorCode.ERR_070607;
                break;
            case ERR_PROFILE_NO_MATCH_DEVICE:
                err = AuthErrorCode.ERR_070608;
                break;
            case ERR_PROFILE_SAVE:
                err = AuthErrorCode.ERR_070609;
                break;
            case ERR_PROFILE_NO_MACTH_PRODUCT_ID:
                err = AuthErrorCode.ERR_070610;
                break;
            // Shares 070605 with ERR_PROFILE_NO_EXIST, so the two causes cannot be told apart
            // downstream.
            case ERR_PROFILE_READ:
                err = AuthErrorCode.ERR_070605;
                break;
            case ERR_SHA256_INVALID:
                err = AuthErrorCode.ERR_070623;
                break;
            case ERR_CERTIFICATION_INVALID:
                err = AuthErrorCode.ERR_070624;
                break;

            // A network timeout is reported as 070618, the connect-ip timeout code.
            case ERR_NET_TIMEOUT:
                err = AuthErrorCode.ERR_070618;
                break;
            case ERR_PRODUCT_KEY_INVALID:
                err = AuthErrorCode.ERR_070625;
                break;
            case ERR_EXCEED_MAX_TRIAL_NUM:
                err = AuthErrorCode.ERR_070626;
                break;
            case ERR_PROFILE_SCOPE:
                err = AuthErrorCode.ERR_070627;
                break;
        }

        return err;
    }

    /**
     * Each constant name holds its code after the ERR_ prefix; the message is the English text
     * sent to bus listeners.
     */
    public enum AuthErrorCode {
        ERR_070601("Network abnormal, can not connect to auth server"),
        ERR_070602("Can not get valid profile"),
        ERR_070603("Invalid api key"),
        ERR_070604("Invalid product id"),
        ERR_070605("read profile file failed"),
        ERR_070606("profile file is disabled"),
        ERR_070607("profile file is expired"),
        ERR_070608("profile file is illegal for this device"),
        ERR_070609("can not save profile"),
        ERR_070610("profile file is illegal for this productId"),

        ERR_070612("dns resolve failed: no answers"),
        ERR_070613("dns resolve failed: exceed retry count"),
        ERR_070614("dns resolve failed: network is unreachabl"),
        ERR_070615("dns resolve timeout"),
        ERR_070616("connect ip failed: reasons for uncertainty"),
        ERR_070617("connect ip failed: network is unreachable"),
        ERR_070618("connect ip timeout"),
        ERR_070619("websocket handshake failed: reasons for uncertainty"),
        ERR_070620("recv timeout"),
        ERR_070621("send timeout"),
        ERR_070622("orderly shutdown"),

        ERR_070623("invalid api key or the runtime SHA256 does not match the SHA256 when configuring apikey information"),//校验证书SHA256失败
        ERR_070624("invalid certification"),
        ERR_070625("invalid productKey or productSecret"),
        ERR_070626("exceed the max number of trials"),
        ERR_070627("invalid scope in trail profile");


        private final String message;

        AuthErrorCode(String msg) {
            message = msg;
        }

        /**
         * Strips the prefix from the constant name, so ERR_070623 gives "070623"; renaming a
         * constant changes the published errId.
         */
        public String shortCode() {
            return name().replace("ERR_", "");
        }

        public String getMessage() {
            return message;
        }
    }
}
