// Stand-in for nispok snackbar 2.11.0 (com.nispok.snackbar; support-library based, clashes with AndroidX): shows one Snackbar at a time.
package com.nispok.snackbar;

import android.app.Activity;

public class SnackbarManager {
    private static Snackbar current;

    /** Shows the bar on the activity, dismissing the one showing. */
    public static void show(Snackbar snackbar, Activity activity) {
        if (current != null) {
            current.dismiss();
        }
        current = snackbar;
        snackbar.showOn(activity);
    }
}
