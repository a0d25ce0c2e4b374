/*
 * Restores the transcribe container, tip and button, hides the in-progress text and dismisses
 * dialogs; it touches views, so it must be posted to the UI thread with activity set.
 */
package com.draralin.record.ui;

import android.view.View;

/** 恢复转写按钮的显示 */
    class ShowTransportRunnable implements Runnable {
        Ac_RecordingDetails activity;

        @Override
        public void run() {
            activity.rlTransport.setVisibility(View.VISIBLE);
            activity.tvTransportTips.setVisibility(View.VISIBLE);
            activity.tvTransport.setVisibility(View.VISIBLE);
            activity.tvTransporting.setVisibility(View.GONE);
            activity.dismissDialogs();
        }
    }
