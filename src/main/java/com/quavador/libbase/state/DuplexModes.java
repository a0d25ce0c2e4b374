/*
 * Checks a mode string against the literal names FULL_DUPLEX and HALF_DUPLEX; null never matches.
 */
package com.quavador.libbase.state;

import android.text.TextUtils;

public class DuplexModes {

    public static boolean isFullDuplex(String mMode2) {
        return TextUtils.equals(mMode2, "FULL_DUPLEX");
    }

    public static boolean isHalfDuplex(String mMode2) {
        return TextUtils.equals(mMode2, "HALF_DUPLEX");
    }
}
