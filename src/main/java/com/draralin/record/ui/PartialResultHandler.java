/*
 * Handles each intermediate recognition event by showing the confirmed transcriptBuffer followed
 * by the pending text inside a font tag, leaving the buffer itself unchanged. The combined string
 * goes to Constant.token, transcriptContent and recordMessage, and the view refresh is posted to
 * tvContent. Nothing is written to the database, so the next partial or final event replaces this
 * tail.
 */
package com.draralin.record.ui;


import com.draralin.record.constant.Constant;
import com.draralin.record.utils.LogUtils;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.util.EventHandler;

/**
 * 临时结果\未确认识别内容
 */
class PartialResultHandler implements EventHandler<SpeechRecognitionEventArgs> {
        Ac_RecordingDetails activity;

        @Override
        public void onEvent(Object s, SpeechRecognitionEventArgs e) {
            final String Text = e.getResult().getText();
            LogUtils.info(Ac_RecordingDetails.getTag(activity), "Intermediate result recognizing: " + Text);
            String buffer = "<font color='#d3d3d3'>" + Text + "</font>";
            Constant.token = activity.transcriptBuffer.toString() + buffer;
            activity.transcriptContent = activity.transcriptBuffer.toString() + buffer;
            RefreshContentRunnable refresh = new RefreshContentRunnable();
            refresh.activity = activity;
            activity.tvContent.post(refresh);
            activity.recordMessage.setContent(activity.transcriptContent);
        }
    }
