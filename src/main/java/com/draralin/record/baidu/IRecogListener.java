/*
 * Callbacks that RecogEventAdapter calls. Each recogniser event name maps to one method, results
 * arrive as parsed RecogResult objects, and failures arrive as codes plus text.
 */
package com.draralin.record.baidu;

/**
 * 语音识别事件的回调接口
 */
public interface IRecogListener {

    void onAudio(byte[] data, int offset, int length);

    void onPartialText(String message);

    void onExit();

    void onLongSpeechFinish();

    void onEnd();

    void onBegin();

    /**
     * 从引擎返回的语音音量
     * @param volumePercent 音量百分比
     * @param volume		音量值
     */
    void onVolumeChanged(int volumePercent, int volume);

    /**
     * 引擎就绪
     */
    void onReady();

    void onPartialResult(String[] names, RecogResult recogResult);

    void onRevisedResult(String[] names, RecogResult recogResult);

    /**
     * message holds the translated text for errorCode, and descMessage holds the result's own
     * description.
     */
    void onError(int errorCode, int subErrorCode, String message, String descMessage, RecogResult recogResult);

    void onFinalResult(RecogResult recogResult);

    void onUnloaded();

    void onLoaded();
}
