/*
 * Holds an int tid together with url and apikey strings as a Serializable bean, filled through
 * setters after the no-arg constructor; the fixed serialVersionUID keeps serialized streams
 * readable when fields are added.
 */
package com.draralin.record.model;

import java.io.Serializable;

/**
 * 声音翻译参数返回
 */
public class WhisperUrlVo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * These fields are package-private, so code in the same package can read or write them without
     * going through the setters.
     */
    int tid;
    String url;
    String apikey;


    public WhisperUrlVo() {
    }

    public String getApikey() {
        return apikey;
    }

    public int getTid() {
        return tid;
    }

    public String getUrl() {
        return url;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "WhisperUrlVo{" +
                "tid=" + tid +
                ", url='" + url + '\'' +
                ", apikey='" + apikey + '\'' +
                '}';
    }
}
