/*
 * Builds a cloud speech-recognition request as a tree of plain beans: top-level ids and token,
 * plus nested blocks for dispatch, recognition, audio, speech output and the response template.
 * Callers fill it through setters. The ids, token and recordEnabled have setters but no getters in
 * this class. Phrase hints arrive as a JSON string and are parsed into a list when set.
 */
package com.quavador.libbase.export.bean;

import com.quavador.libbase.JsonManager;

import java.util.List;

public class CloudAsrReqBean {

    private String requestId;
    private String userId;
    private String productId;
    private String token;
    private DispatchParamsBean dispatchParams;
    private AsrParamsBean asrParams;
    private AudioBean audio;
    private boolean recordEnabled;
    private TtsParamsBean ttsParams;
    private ResponseTemplateBean responseTemplate;

    public AsrParamsBean getAsrParams() {
        return asrParams;
    }

    public AudioBean getAudio() {
        return audio;
    }

    public DispatchParamsBean getDispatchParams() {
        return dispatchParams;
    }

    public ResponseTemplateBean getResponseTemplate() {
        return responseTemplate;
    }

    public TtsParamsBean getTtsParams() {
        return ttsParams;
    }

    public void setAsrParams(AsrParamsBean asrParams) {
        this.asrParams = asrParams;
    }

    public void setAudio(AudioBean audio) {
        this.audio = audio;
    }

    public void setDispatchParams(DispatchParamsBean dispatchParams) {
        this.dispatchParams = dispatchParams;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setResponseTemplate(ResponseTemplateBean responseTemplate) {
        this.responseTemplate = responseTemplate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRecordEnabled(boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTtsParams(TtsParamsBean ttsParams) {
        this.ttsParams = ttsParams;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Carries a single on/off flag, false until setEnabled(true) is called.
     */
    public static class TtsParamsBean {

        private boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static class DispatchParamsBean {

        private boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Audio settings are preset to sampleRate 16000, channels 2 and encoding 1. Only audioUrl has
     * a setter, so the other three always keep these values.
     */
    public static class AudioBean {

        private int sampleRate = 16000;
        private int channels = 2;
        private String audioUrl;
        private int encoding = 1;

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }
    }

    /**
     * Each flag defaults to false, so a feature is off unless its setter is called with true.
     * customModelId and phraseHints stay null until set.
     */
    public static class AsrParamsBean {

        private boolean enablePunctuation;
        private boolean enableDebug;
        private boolean enableInterim;
        private boolean enableEndpoint;
        private boolean enableWordTime;
        private boolean enableTimestamp;
        private String customModelId;
        private List<PhraseHint> phraseHints;
        private boolean enableVad;
        private boolean enableItn;


        public void setEnableDebug(boolean enableDebug) {
            this.enableDebug = enableDebug;
        }

        public void setEnableEndpoint(boolean enableEndpoint) {
            this.enableEndpoint = enableEndpoint;
        }

        public void setEnableTimestamp(boolean enableTimestamp) {
            this.enableTimestamp = enableTimestamp;
        }

        public void setEnableInterim(boolean enableInterim) {
            this.enableInterim = enableInterim;
        }

        public void setEnablePunctuation(boolean enablePunctuation) {
            this.enablePunctuation = enablePunctuation;
        }

        /**
         * Takes a JSON array string rather than a list and replaces any earlier list with the
         * result of JsonManager.getList. What an empty, null or malformed string yields depends on
         * JsonManager.getList.
         */
        public void setPhraseHints(String phraseHints) {
            this.phraseHints = JsonManager.getInstance().getList(phraseHints, PhraseHint.class);
        }

        public void setEnableWordTime(boolean enableWordTime) {
            this.enableWordTime = enableWordTime;
        }

        public void setCustomModelId(String customModelId) {
            this.customModelId = customModelId;
        }

        public void setEnableVad(boolean enableVad) {
            this.enableVad = enableVad;
        }

        public void setEnableItn(boolean enableItn) {
            this.enableItn = enableItn;
        }
    }

    /**
     * Unlike the other flag beans, DmBean starts enabled, so an attached DmBean turns dm on unless
     * setEnabled(false) is called. dm itself is null until setDm.
     */
    public static class ResponseTemplateBean {

        private DmBean dm;

        public DmBean getDm() {
            return dm;
        }

        public void setDm(DmBean dm) {
            this.dm = dm;
        }

        public static class DmBean {

            private boolean enabled = true;

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }
        }
    }

    /**
     * Declares no fields; it is the element type that setPhraseHints asks JsonManager to build.
     */
    public static class PhraseHint {

    }
}
