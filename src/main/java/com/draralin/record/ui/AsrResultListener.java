/*
 * Feeds recognition events from AmiSocketRecognition into the recording-details screen. Partial
 * and final results both overwrite activity.transcriptContent and Constant.token with the same
 * string. Each then posts a RefreshContentRunnable to tvContent so the view updates on the UI
 * thread, and copies the text into recordMessage. Only final results are also saved to the
 * database, together with the current language's codes. onFinish stores its message and calls
 * notifyTranscribeResult; the activity field must be set before any event arrives.
 */
package com.draralin.record.ui;


import com.draralin.record.constant.Constant;
import com.draralin.record.record.AmiSocketRecognition;

class AsrResultListener implements AmiSocketRecognition.OnAsrEventListener {
        Ac_RecordingDetails activity;

        @Override
        public void onPartialResult(String allText, String midText) {
            // The pending midText is wrapped in a font tag so it renders apart from the confirmed
            // allText once RefreshContentRunnable parses the string as HTML.
            activity.transcriptContent = allText + "<font color='#d3d3d3'>" + midText + "</font>";
            Constant.token = allText + "<font color='#d3d3d3'>" + midText + "</font>";
            RefreshContentRunnable refresh = new RefreshContentRunnable();
            refresh.activity = activity;
            activity.tvContent.post(refresh);
            activity.recordMessage.setContent(activity.transcriptContent);
        }

        @Override
        public void onFinalResult(String statement, String userBuffer) {
            // statement replaces the whole transcript rather than being appended; userBuffer is
            // not used.
            activity.transcriptContent = statement;
            Constant.token = statement;
            RefreshContentRunnable refresh = new RefreshContentRunnable();
            refresh.activity = activity;
            activity.tvContent.post(refresh);
            activity.recordMessage.setContent(activity.transcriptContent);
            // 语音原文同步入库
            activity.dbHelper.updateContentAndCodes(activity.recordMessage.getId(), activity.transcriptContent, activity.currentLanguage.getMicrosoft_code(), activity.currentLanguage.getNuance_code(), activity.currentLanguage.getMicrosoft_translator_code());
        }

        @Override
        public void onFinish(String message) {
            activity.transcriptContent = message;
            Constant.token = message;
            Ac_RecordingDetails.notifyTranscribeResult(activity);
        }
    }
