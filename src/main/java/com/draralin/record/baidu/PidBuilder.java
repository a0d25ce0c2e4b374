package com.draralin.record.baidu;

/**
 * Picks the Baidu recognition model id (pid) for a language and model kind.
 */
public class PidBuilder {
    private String language = "cmn-Hans-CN";
    private String model = "input";

    public static PidBuilder create() {
        return new PidBuilder();
    }

    public PidBuilder language(String language) {
        this.language = language;
        return this;
    }

    public PidBuilder model(String model) {
        this.model = model;
        return this;
    }

    /** Mandarin 1537, Cantonese 1637, English 1737, whatever the model. */
    public int build() {
        int pid;
        if ("yue-Hans-CN".equals(language)) {
            pid = 1637;
        } else if (language.startsWith("en")) {
            pid = 1737;
        } else {
            pid = 1537;
        }
        return pid;
    }
}
