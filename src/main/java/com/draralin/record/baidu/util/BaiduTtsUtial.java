/*
 * Holds TTS settings (app id, key, secret, online mode and speaker) and a handler that logs the
 * messages it receives; the private constructor keeps other classes from creating an instance.
 */
package com.draralin.record.baidu.util;

import android.os.Handler;
import android.os.Message;

import com.draralin.record.utils.LogUtils;
import com.baidu.tts.client.TtsMode;

/**
 * 百度TTS语音合成
 */
public class BaiduTtsUtial {
    String tag = BaiduTtsUtial.class.getName();

    protected String appId = "YOUR_APP_ID";
    protected String appKey = "YOUR_APP_KEY";
    protected String secretKey = "YOUR_SECRET_KEY";
    protected TtsMode ttsMode = TtsMode.ONLINE;
    protected String speaker = "M";

    /**
     * Logs each message it receives under the class name tag.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.log(tag, msg.toString());
        }
    };

    private BaiduTtsUtial() {}


}
