package com.quavador.libbase.server.pcmserver;

/**
 * 对接收pcm的回调
 */
public interface PcmCallback {

    /**
     * 回调方法,具体音频处理回调在此方法实现
     *
     * @param topic 自己定义的topic名字
     * @param pcm   传过来的音频
     * @param extra 额外信息（可用json封装）
     */
    public void onPcm(String topic, byte[] pcm, String extra);

}
