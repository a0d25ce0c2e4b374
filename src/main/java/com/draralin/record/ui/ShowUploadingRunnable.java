/*
 * Sets tvTransporting to the plain uploading string before any progress arrives; UploadTask posts
 * it to the UI thread.
 */
package com.draralin.record.ui;

import com.draralin.record.R;

class ShowUploadingRunnable implements Runnable {
    final UploadTask task;

    ShowUploadingRunnable(UploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.tvTransporting.setText(R.string.text_file_uploading);
    }
}
