package com.quavador.dui.oauth.utils;

import android.net.Uri;
import android.os.Bundle;

/**
 * Small helpers of the OAuth dialog.
 */
public class CommonUtil {

    /**
     * Splits a query ("a=1&b=2") into its decoded names and values.
     */
    public static Bundle parseUrlParams(String query) {
        Bundle bundle = new Bundle();
        if (query == null) {
            return bundle;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            bundle.putString(Uri.decode(name), Uri.decode(value));
        }
        return bundle;
    }
}
