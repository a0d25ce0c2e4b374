/*
 * Posts the uploading text, starts uploadVoice with an UploadProgressListener that carries
 * startTranscribe, then sends the local refresh action. Any exception is logged, and the status
 * text stays as last set.
 */
package com.draralin.record.ui;

import com.draralin.record.service.DeviceService;
import com.draralin.record.utils.LogUtils;

class UploadTask implements Runnable {
        final Ac_RecordingDetails activity;
        final boolean startTranscribe;

        UploadTask(Ac_RecordingDetails activity, boolean startTranscribe) {
            this.activity = activity;
            this.startTranscribe = startTranscribe;
        }

        @Override
        public void run() {
            try {
                activity.tvTransporting.post(new ShowUploadingRunnable(this));
                DeviceService.getInstance2().uploadVoice(activity.recordMessage, new UploadProgressListener(this));
                activity.sendLocalAction("ACTION_RECORD_PEN_RECORD_REFRESH");
            } catch (Exception e) {
                LogUtils.error(Ac_RecordingDetails.getTag(activity), "saveMessage():", e);
            }
        }
    }
