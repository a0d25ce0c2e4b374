/*
 * Turns the speech SDK's raw events into IRecogListener calls. onEvent matches the event name,
 * parses the JSON params where needed, and calls one listener method. asr.partial results are
 * split into partial, revised or text results, and asr.finish becomes either an error or a final
 * result. asr.volume is read into a percent and a raw value. The last params string is kept in a
 * protected field.
 */
package com.draralin.record.baidu;

import android.util.Log;

import com.baidu.speech.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RecogEventAdapter implements EventListener {

    private IRecogListener listener;

    public RecogEventAdapter(IRecogListener listener) {
        this.listener = listener;
    }

    /**
     * asr.volume 事件中关于音量的信息
     */
    private class Volume {
        private String json;
        /**
         * Each value stays -1 if its key is missing or the JSON fails to parse. For example,
         * params holding only volume-percent give that percent and a volume of -1.
         */
        private int volumePercent = -1;
        private int volume = -1;

    }

    private Volume parseVolume(String jsonStr){
        Volume volume = new Volume();
        volume.json = jsonStr;
        try {
            JSONObject json = new JSONObject(jsonStr);
            volume.volumePercent = json.getInt("volume-percent");
            volume.volume = json.getInt("volume");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return volume;
    }

    protected String lastParams;

    @Override
    public void onEvent(String name, String params, byte[] data, int offset,
                        int length) {
        // The params are stored before dispatch, so the field holds the current event's params
        // even when its name matches no branch.
        lastParams = params;
        Log.i("RecogEventAdapter", "name:" + name + "; params:" + params);
        // Unknown event names only produce the log line above.
        if (name.equals("asr.loaded")) {
            listener.onLoaded();
        } else if (name.equals("asr.unloaded")) {
            listener.onUnloaded();
        } else if (name.equals("asr.ready")) {

            // 引擎就绪
            listener.onReady();
        } else if (name.equals("asr.begin")) {
            //引擎开始录音
            listener.onBegin();
        } else if (name.equals("asr.end")) {
            //检测到说话结束
           listener.onEnd();
        } else if (name.equals("asr.partial")) {
            // 临时识别结果
            RecogResult result = RecogResult.parseJson(params);
            String[] descs = result.getResults();
            if (result.isPartialResult()) {
                listener.onPartialResult(descs, result);
            } else if (result.isRevisedResult()) {
                listener.onRevisedResult(descs, result);
            } else if (result.isTextResult()) {
                // Text results carry their payload in the data bytes, not in params. The bytes are
                // decoded with the platform default charset.
                listener.onPartialText(new String(data, offset, length));
            }
        } else if (name.equals("asr.finish")) {
            //识别结束
            RecogResult result = RecogResult.parseJson(params);
            // On an error the listener gets the code's translated text as message and the SDK's
            // description as descMessage, and no final result is sent.
            if (result.hasError()) {
                //识别错误
                int errorCode = result.getError();
                int subErrorCode = result.getSubError();
                Logger.error("RecogEventAdapter", "asr error:" + params);
                String descMessage = ErrorTranslation.translate(errorCode);
                listener.onError(errorCode, subErrorCode, descMessage, result.getDescription(), result);
            } else {
                listener.onFinalResult(result);
            }
        } else if (name.equals("asr.long-speech.finish")) {
            // 长语音结束
            listener.onLongSpeechFinish();

        } else if (name.equals("asr.exit")) {
            listener.onExit();
        } else if (name.equals("asr.volume")) {
            Volume vol = parseVolume(params);
            listener.onVolumeChanged(vol.volumePercent, vol.volume);
        } else if (name.equals("asr.audio")) {
            // A mismatch is only logged; the listener still receives the given offset and length.
            if (data.length != length) {
                Logger.error("RecogEventAdapter", "internal error: asr.audio callback data length is not equal to length param");
            }
            listener.onAudio(data, offset, length);
        }
    }

}
