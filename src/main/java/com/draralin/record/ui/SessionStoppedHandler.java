/*
 * When the speech session stops, logs the event and runs notifyTranscribeResult on the activity's
 * executor rather than on the SDK's callback thread; the activity field must be set before events
 * arrive.
 */
package com.draralin.record.ui;

import com.draralin.record.utils.LogUtils;
import com.microsoft.cognitiveservices.speech.SessionEventArgs;
import com.microsoft.cognitiveservices.speech.util.EventHandler;

/**
 * 会话停止
 */
class SessionStoppedHandler implements EventHandler<SessionEventArgs> {
        Ac_RecordingDetails activity;

        @Override
        public void onEvent(Object s, SessionEventArgs e) {
            LogUtils.info(Ac_RecordingDetails.getTag(activity), " reco.sessionStopped");
            activity.executor.execute(new Runnable() {
                @Override
                public void run() {
                    Ac_RecordingDetails.notifyTranscribeResult(activity);
                }
            });
        }
    }
