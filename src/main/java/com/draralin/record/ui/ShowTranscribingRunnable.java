/*
 * Switches tvTransporting to the transcribing-in-progress string after an upload completes;
 * UploadProgressListener posts it so it runs on the UI thread.
 */
package com.draralin.record.ui;

import com.draralin.record.R;

class ShowTranscribingRunnable implements Runnable {
        final UploadProgressListener listener;

        ShowTranscribingRunnable(UploadProgressListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.task.activity.tvTransporting.setText(R.string.text_record_info_voice_trans_text_transing);
        }
    }
