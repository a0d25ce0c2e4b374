// Stand-in for the Alibaba NUI speech SDK (com.alibaba.idst.nui.NativeNui, a native engine that talks
// to Alibaba's cloud). Plain: it keeps its callback and reports the audio state of a dialog; no
// recognition takes place.
package com.alibaba.idst.nui;

public class NativeNui {
    private INativeNuiCallback callback;
    private String params;
    private boolean inDialog;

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
        inDialog = true;
        callback.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
        return 0;
    }

    public long stopDialog() {
        if (inDialog && callback != null) {
            inDialog = false;
            callback.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
        }
        return 0;
    }

    public int release() {
        callback = null;
        inDialog = false;
        return 0;
    }
}
