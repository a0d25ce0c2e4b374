/*
 * Receives upload callbacks from DeviceService.uploadVoice for one UploadTask. Progress is shown
 * by posting to tvTransporting. On completion the record is marked as in the cloud, both in the
 * database and on recordMessage. If the task was started with startTranscribe, the status text
 * then changes and startTranscribeFlow begins. Failure dismisses dialogs and, when transcription
 * was requested, restores the transcribe button.
 */
package com.draralin.record.ui;

import android.util.Log;

import com.draralin.record.service.OssLister;

class UploadProgressListener implements OssLister {
        final UploadTask task;

        UploadProgressListener(UploadTask task) {
            this.task = task;
        }

        @Override
        public void onProgress(int progress) {
            Log.e(Ac_RecordingDetails.getTag(task.activity), "updateProgress,progress:" + progress);
            task.activity.tvTransporting.post(new ShowProgressRunnable(this, progress));
        }

        @Override
        public void onFailure(String errorMsg) {

            // Failure closes dialogs and leaves the sync state; a transcription waiting for the
            // upload offers its button again.
            task.activity.dismissDialogs();
            if (task.startTranscribe) {
                task.activity.rlTransport.post(task.activity.newShowTransportRunnable());
            }
        }

        @Override
        public void onComplete() {
            task.activity.dismissDialogs();
            // The database row is keyed by client id, and the in-memory record is updated right
            // after, so both agree before transcription starts.
            task.activity.dbHelper.updateIsCloud(task.activity.recordMessage.getCliendId(), true);
            task.activity.recordMessage.setCloud(true);
            if (task.startTranscribe) {
                task.activity.tvTransporting.post(new ShowTranscribingRunnable(this));
            }

            if (task.startTranscribe) {
                // startTranscribeFlow is called directly on the callback's thread, not posted.
                task.activity.startTranscribeFlow();
            }
        }
    }
