/*
 * Turns recogniser callbacks into handler messages so the receiving thread sees one stream:
 * partial and revised text under 902, the first final candidate under 901, and lifecycle events
 * and errors under -801 with a short tag or error text. Audio, volume, load and unload events are
 * ignored.
 */
package com.draralin.record.baidu;

import android.os.Handler;
import android.os.Message;

/**
 * Passes Baidu recognition results to a handler: 902 for partial text, 901 for a final sentence
 * and -801 for any other state change, each with the text as the message object.
 */
public class AlarmListener implements IRecogListener {

    private final Handler handler;

    public AlarmListener(Handler handler) {
        this.handler = handler;
    }

    /**
     * Without a handler nothing is sent; a pooled message carries the code in what and the text in
     * obj.
     */
    private void send(int what, String text) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = what;
            message.obj = text;
            handler.sendMessage(message);
        }
    }

    /**
     * Only the first candidate is passed on; a null or empty array gives an empty string, so
     * receivers get no null from this path.
     */
    private static String first(String[] results) {
        return results != null && results.length > 0 ? results[0] : "";
    }

    @Override
    public void onAudio(byte[] data, int offset, int length) {
    }

    @Override
    public void onPartialText(String message) {
        send(902, message);
    }

    @Override
    public void onExit() {
        send(-801, "asr.exit");
    }

    @Override
    public void onLongSpeechFinish() {
        send(-801, "asr.long-speech.finish");
    }

    @Override
    public void onEnd() {
        send(-801, "asr.end");
    }

    @Override
    public void onBegin() {
        send(-801, "asr.begin");
    }

    @Override
    public void onVolumeChanged(int volumePercent, int volume) {
    }

    @Override
    public void onReady() {
        send(-801, "asr.ready");
    }

    @Override
    public void onPartialResult(String[] names, RecogResult recogResult) {
        send(902, first(names));
    }

    @Override
    public void onRevisedResult(String[] names, RecogResult recogResult) {
        send(902, first(names));
    }

    @Override
    public void onError(int errorCode, int subErrorCode, String message, String descMessage, RecogResult recogResult) {
        // Both codes, joined by a slash, and both messages go into one line of text that arrives
        // under -801 like any state change.
        send(-801, "asr error " + errorCode + "/" + subErrorCode + ": " + message + " " + descMessage);
    }

    @Override
    public void onFinalResult(RecogResult recogResult) {
        send(901, first(recogResult.getResults()));
    }

    @Override
    public void onUnloaded() {
    }

    @Override
    public void onLoaded() {
    }
}
