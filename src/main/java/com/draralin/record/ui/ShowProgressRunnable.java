/*
 * Sets tvTransporting to the uploading text followed by the percentage; for example, progress 42
 * shows the string then " ( 42% )". It is posted to the view so it runs on the UI thread.
 */
package com.draralin.record.ui;

import com.draralin.record.R;

class ShowProgressRunnable implements Runnable {
        final UploadProgressListener listener;
        final int progress;

        ShowProgressRunnable(UploadProgressListener listener, int progress) {
            this.listener = listener;
            this.progress = progress;
        }

        @Override
        public void run() {
            listener.task.activity.tvTransporting.setText(listener.task.activity.getString(R.string.text_file_uploading) + " ( " + progress + "% )");
        }
    }
