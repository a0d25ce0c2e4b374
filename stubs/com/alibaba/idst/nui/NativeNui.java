// Stand-in for the Alibaba NUI speech SDK (com.alibaba.idst.nui.NativeNui, a native engine that talks
// to Alibaba's cloud). It keeps its callback and reports the audio state of a dialog; during a dialog
// it reads the app's audio through onNuiNeedAudioData as the engine does. No cloud recognises it:
// hear(sentence) gives the sentence the engine would have recognised, reported after the next audio
// read as a partial result and a sentence end, in the engine's JSON ({"payload":{"result","time"}}).
package com.alibaba.idst.nui;

import java.util.concurrent.ConcurrentLinkedQueue;

public class NativeNui {
    private static volatile NativeNui listening;
    private final ConcurrentLinkedQueue<String> heard = new ConcurrentLinkedQueue<>();
    private INativeNuiCallback callback;
    private String params;
    private volatile boolean inDialog;

    /** The sentence the engine in a dialog hears next; false when no dialog runs. */
    public static boolean hear(String sentence) {
        NativeNui nui = listening;
        if (nui == null) {
            return false;
        }
        nui.heard.add(sentence);
        return true;
    }

    public int initialize(INativeNuiCallback callback, String params, Constants.LogLevel level, boolean saveLog) {
        this.callback = callback;
        this.params = params;
        return 0;
    }

    public int setParams(String params) {
        this.params = params;
        return 0;
    }

    public int startDialog(Constants.VadMode mode, String dialogParams) {
        if (callback == null) {
            return -1;
        }
        if (inDialog) {
            return 0;
        }
        inDialog = true;
        listening = this;
        callback.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
        final INativeNuiCallback cb = callback;
        new Thread(() -> {
            byte[] buffer = new byte[640];
            long audioBytes = 0;
            while (inDialog) {
                int n = cb.onNuiNeedAudioData(buffer, buffer.length);
                audioBytes += Math.max(n, 0);
                String sentence = n > 0 ? heard.poll() : null;
                if (sentence != null) {
                    cb.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT, 0, 0, null, result(sentence, audioBytes));
                    cb.onNuiEventCallback(Constants.NuiEvent.EVENT_SENTENCE_END, 0, 0, null, result(sentence, audioBytes));
                } else if (n <= 0) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "NativeNui-dialog").start();
        return 0;
    }

    /** 16 kHz 16-bit mono: 32 bytes a millisecond. */
    private static AsrResult result(String sentence, long audioBytes) {
        AsrResult r = new AsrResult();
        r.asrResult = "{\"payload\":{\"result\":\"" + sentence.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"time\":" + audioBytes / 32 + "}}";
        return r;
    }

    public long stopDialog() {
        if (listening == this) {
            listening = null;
        }
        if (inDialog && callback != null) {
            inDialog = false;
            callback.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
        }
        return 0;
    }

    public int release() {
        stopDialog();
        callback = null;
        return 0;
    }
}
