/*
 * Carries one upload's module, data, option JSON, audio bytes and session, set only through the
 * nested Builder. The Builder writes into one shared bean and returns it from build(). Its names
 * differ from the fields it sets: type() sets module, input() sets option and sessionInfo() sets
 * session.
 */
package com.quavador.bean;

/**
 * One upload: the module it comes from (type), its data, its input/options as JSON, the audio
 * if any, and the session it belongs to.
 */
public class UploadBean {

    private String module;
    private String data;
    private String option;
    /**
     * The array is stored and returned as given, with no copy, so changes made to it by either
     * side are seen by the other.
     */
    private byte[] audio;
    private String session;

    public String getModule() {
        return module;
    }

    public String getData() {
        return data;
    }

    public String getOption() {
        return option;
    }

    public byte[] getAudio() {
        return audio;
    }

    public String getSession() {
        return session;
    }

    public static class Builder {
        private final UploadBean bean = new UploadBean();

        public Builder type(String module) {
            bean.module = module;
            return this;
        }

        public Builder data(String data) {
            bean.data = data;
            return this;
        }

        public Builder input(String option) {
            bean.option = option;
            return this;
        }

        public Builder audio(byte[] audio) {
            bean.audio = audio;
            return this;
        }

        public Builder sessionInfo(String session) {
            bean.session = session;
            return this;
        }

        public UploadBean build() {
            // Returns the same bean on every call, so setters used after build() still change it.
            return bean;
        }
    }
}
