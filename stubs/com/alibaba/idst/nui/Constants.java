// Stand-in for the Alibaba NUI speech SDK (com.alibaba.idst.nui, native cloud-speech library not
// served by any registry): the constants the app uses.
package com.alibaba.idst.nui;

public class Constants {
    public enum AudioState { STATE_OPEN, STATE_PAUSE, STATE_CLOSE }

    public enum NuiEvent { EVENT_ASR_PARTIAL_RESULT, EVENT_SENTENCE_END, EVENT_TRANSCRIBER_COMPLETE, EVENT_ASR_ERROR, EVENT_DIALOG_EX }

    public enum VadMode { TYPE_P2T }

    public enum LogLevel { LOG_LEVEL_VERBOSE }

    public enum NuiVprEvent { }
}
