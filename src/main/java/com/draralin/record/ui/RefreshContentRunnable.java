package com.draralin.record.ui;

import android.text.Html;

/**
 * Renders the screen's transcriptContent as HTML so grey partial text keeps its colour.
 */
class RefreshContentRunnable implements Runnable {
        Ac_RecordingDetails activity;

        @Override
        public void run() {
            activity.tvContent.setText(Html.fromHtml(activity.transcriptContent));
        }
    }
