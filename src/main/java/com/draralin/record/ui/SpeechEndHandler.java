/*
 * Only logs when the recognizer detects the end of speech; it changes no state, so the transcript
 * and counters stay as the result handlers left them.
 */
package com.draralin.record.ui;

import com.draralin.record.utils.LogUtils;
import com.microsoft.cognitiveservices.speech.RecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.util.EventHandler;

/**
 * 语音识别结束
 */
class SpeechEndHandler implements EventHandler<RecognitionEventArgs> {
        Ac_RecordingDetails activity;

        @Override
        public void onEvent(Object s, RecognitionEventArgs e) {
            LogUtils.info(Ac_RecordingDetails.getTag(activity), " reco.speechEndDetected");
        }
    }
