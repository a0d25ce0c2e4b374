/*
 * A lazily created singleton that keeps the last Toast so the next message can replace it.
 */
package com.draralin.record.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new message replaces the one still showing.
 */
public class ToastUtil {
    private static ToastUtil instance;
    private Toast toast;

    public static synchronized ToastUtil getInstance() {
        if (instance == null) {
            instance = new ToastUtil();
        }
        return instance;
    }

    public void show(Context context, String message) {
        if (toast != null) {
            // Cancelling the earlier toast stops messages from queuing up one after another.
            toast.cancel();
        }
        // The application context keeps the stored toast from holding on to an activity.
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showToast(Context context, String message) {
        show(context, message);
    }
}
