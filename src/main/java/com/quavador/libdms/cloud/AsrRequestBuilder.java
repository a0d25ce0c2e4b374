/*
 * Builds the JSON body of a cloud ASR request from a CloudAsrReqBean. The constructor creates
 * every nested section, so the chained setters can write into them without null checks, and then
 * seeds several flags from PathConfig. Setters called afterwards override those defaults, and
 * build serialises the bean with JsonManager. Each setter writes one bean field and returns the
 * builder; the field each one writes is noted on the setter.
 */
package com.quavador.libdms.cloud;

import android.text.TextUtils;

import com.quavador.libbase.JsonManager;
import com.quavador.libbase.config.PathConfig;
import com.quavador.libbase.export.bean.CloudAsrReqBean;

/**
 * asr请求参数构建工具
 */

public class AsrRequestBuilder {

    /**
     * One bean per builder; build can run repeatedly and reflects every setter called so far.
     */
    private CloudAsrReqBean bean = new CloudAsrReqBean();

    public AsrRequestBuilder() {
        this.bean.setAsrParams(new CloudAsrReqBean.AsrParamsBean());
        this.bean.setAudio(new CloudAsrReqBean.AudioBean());
        this.bean.setDispatchParams(new CloudAsrReqBean.DispatchParamsBean());
        this.bean.setTtsParams(new CloudAsrReqBean.TtsParamsBean());
        CloudAsrReqBean.ResponseTemplateBean responseTemplate = new CloudAsrReqBean.ResponseTemplateBean();
        responseTemplate.setDm(new CloudAsrReqBean.ResponseTemplateBean.DmBean());
        this.bean.setResponseTemplate(responseTemplate);
        applyConfig();
    }

    /**
     * Two flags default to on: word timing and the dm response template stay enabled unless their
     * config value is exactly false, so an unset ENABLE_WIDGET gives setWidget(true). Every other
     * flag is on only when PathConfig.isTrue accepts its key.
     */
    private void applyConfig() {
        boolean isShieldWidget = TextUtils.equals("false", PathConfig.getInstance().get("ENABLE_WIDGET"));
        setRealback(!TextUtils.equals(PathConfig.getInstance().get("ENABLE_REALBACK"), "false"));
        setPunctuation(PathConfig.getInstance().isTrue("ENABLE_PUNCTUATION"));
        setTone(PathConfig.getInstance().isTrue("ENABLE_TONE"));
        setConfidence(PathConfig.getInstance().isTrue("ENABLE_CONFIDENCE"));
        setNumberConvert(PathConfig.getInstance().isTrue("ENABLE_NUMBER_CONVERT"));
        setStreamUrl(PathConfig.getInstance().isTrue("ENABLE_STREAM_URL"));
        setCloudAsrpp(PathConfig.getInstance().isTrue("ENABLE_CLOUD_ASRPP"));
        setWidget(!isShieldWidget);
        setSimulateOneShot(PathConfig.getInstance().isTrue("ASR_SIMULATE_ONESHOT"));
        setAudioDetection(PathConfig.getInstance().isTrue("ENABLE_AUDIO_DETECTION"));
    }

    public static AsrRequestBuilder create() {
        return new AsrRequestBuilder();
    }

    /**
     * Writes asrParams.customModelId; a null model is passed through unchanged.
     */
    public AsrRequestBuilder setAsrModel(String asrModel) {
        bean.getAsrParams().setCustomModelId(asrModel);
        return this;
    }

    public AsrRequestBuilder setPunctuation(boolean enablePunctuation) {
        bean.getAsrParams().setEnablePunctuation(enablePunctuation);
        return this;
    }

    /**
     * Writes the value into the bean's productId.
     */
    public AsrRequestBuilder setRecordId(String productId) {
        bean.setProductId(productId);
        return this;
    }

    /**
     * Writes asrParams.enableVad; the constructor seeds it from ENABLE_TONE.
     */
    public AsrRequestBuilder setTone(boolean vad) {
        bean.getAsrParams().setEnableVad(vad);
        return this;
    }

    /**
     * Serialises the bean as it stands; no field is checked first.
     */
    public String build() {
        return JsonManager.getInstance().toJson(bean);
    }

    /**
     * Writes the value into userId.
     */
    public AsrRequestBuilder setSessionId(String sessionId) {
        bean.setUserId(sessionId);
        return this;
    }

    /**
     * Writes asrParams.enableItn; CloudDialogManager passes its cloud VAD decision here.
     */
    public AsrRequestBuilder setCloudVad(boolean itn) {
        bean.getAsrParams().setEnableItn(itn);
        return this;
    }


    /**
     * Writes the value into token; CloudDialogManager passes the wake-up word joined with any drop
     * words.
     */
    public AsrRequestBuilder setWakeupWord(String token) {
        bean.setToken(token);
        return this;
    }

    /**
     * Writes asrParams.enableWordTime.
     */
    public AsrRequestBuilder setRealback(boolean enableWordTime) {
        bean.getAsrParams().setEnableWordTime(enableWordTime);
        return this;
    }

    public AsrRequestBuilder setAiType(String realbackMode) {
        return this;
    }

    /**
     * Writes asrParams.enableInterim; the constructor seeds it from ENABLE_NUMBER_CONVERT.
     */
    public AsrRequestBuilder setNumberConvert(boolean enableInterim) {
        bean.getAsrParams().setEnableInterim(enableInterim);
        return this;
    }

    /**
     * Writes the value into audio.audioUrl; CloudDialogManager passes the audio format name, such
     * as ogg.
     */
    public AsrRequestBuilder setAudioType(String audioUrl) {
        bean.getAudio().setAudioUrl(audioUrl);
        return this;
    }

    /**
     * Writes asrParams.enableTimestamp; seeded from ENABLE_CLOUD_ASRPP.
     */
    public AsrRequestBuilder setCloudAsrpp(boolean enableTimestamp) {
        bean.getAsrParams().setEnableTimestamp(enableTimestamp);
        return this;
    }

    /**
     * Writes asrParams.phraseHints; CloudDialogManager never passes an empty value, using []
     * instead.
     */
    public AsrRequestBuilder setPhraseHints(String phrasehints) {
        bean.getAsrParams().setPhraseHints(phrasehints);
        return this;
    }

    /**
     * Writes asrParams.enableEndpoint; the constructor seeds it from ENABLE_CONFIDENCE.
     */
    public AsrRequestBuilder setConfidence(boolean enableEndpoint) {
        bean.getAsrParams().setEnableEndpoint(enableEndpoint);
        return this;
    }

    /**
     * Writes the value into requestId; for speech requests CloudDialogManager passes the topic
     * recorder.stream.start.
     */
    public AsrRequestBuilder setResponseTemplate(String requestId) {
        bean.setRequestId(requestId);
        return this;
    }

    /**
     * Writes dispatchParams.enabled.
     */
    public AsrRequestBuilder setFullDuplexNear(boolean enabled) {
        bean.getDispatchParams().setEnabled(enabled);
        return this;
    }

    /**
     * Writes ttsParams.enabled; seeded from ENABLE_STREAM_URL.
     */
    public AsrRequestBuilder setStreamUrl(boolean streamUrl) {
        bean.getTtsParams().setEnabled(streamUrl);
        return this;
    }

    /**
     * Writes responseTemplate.dm.enabled; the constructor guarantees both objects exist.
     */
    public AsrRequestBuilder setWidget(boolean widget) {
        bean.getResponseTemplate().getDm().setEnabled(widget);
        return this;
    }

    /**
     * Writes the top-level recordEnabled flag.
     */
    public AsrRequestBuilder setSimulateOneShot(boolean recordEnabled) {
        bean.setRecordEnabled(recordEnabled);
        return this;
    }

    /**
     * Writes asrParams.enableDebug; seeded from ENABLE_AUDIO_DETECTION.
     */
    public AsrRequestBuilder setAudioDetection(boolean debug) {
        bean.getAsrParams().setEnableDebug(debug);
        return this;
    }


}
