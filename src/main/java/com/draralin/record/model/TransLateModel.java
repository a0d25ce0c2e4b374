/*
 * Holds one translation entry: the source content and its translation, a left flag, a sender, a
 * language value, a read marker and an audio url, plus many language and voice code strings that
 * mirror same-named fields of BaiduLanModel. Every member is a plain field with its own getter and
 * setter. None of them validate or derive values, and nothing copies from a BaiduLanModel, so
 * callers fill the mirrored fields one by one. Being Serializable with no declared
 * serialVersionUID, any field change makes previously serialized entries unreadable.
 */
package com.draralin.record.model;

import java.io.Serializable;

/**
 * 翻译
 */
public class TransLateModel implements Serializable {
    private long transId;
    /**
     * Accessors are isLeft and setLeft. The flag defaults to false, so a new entry takes the false
     * branch of any isLeft() check until setLeft(true) is called.
     */
    private boolean isLeft;
    private String content;
    private String fromUser;
    private String rooboLanguage;
    private String tts_female_capkey;
    private String tts_man_capkey;

    /**
     * Each of these codes has a separately stored _trans partner, and nuance_code pairs with
     * nuance_code_trans the same way. Setting one never sets the other, so callers must fill both.
     */
    private String qizhi_code;
    private String qizhi_code_trans;
    private String qizhi_dialect_code;
    private String qizhi_dialect_code_trans;

    public String getRooboLanguage() {
        return rooboLanguage;
    }

    public void setRooboLanguage(String rooboLanguage) {
        this.rooboLanguage = rooboLanguage;
    }

    public String getRooboSpeaker() {
        return rooboSpeaker;
    }

    public void setRooboSpeaker(String rooboSpeaker) {
        this.rooboSpeaker = rooboSpeaker;
    }

    private String rooboSpeaker;

    public String getTts_female_capkey() {
        return tts_female_capkey;
    }

    public void setTts_female_capkey(String tts_female_capkey) {
        this.tts_female_capkey = tts_female_capkey;
    }

    public String getTts_man_capkey() {
        return tts_man_capkey;
    }

    public void setTts_man_capkey(String tts_man_capkey) {
        this.tts_man_capkey = tts_man_capkey;
    }

    public String getQizhi_code() {
        return qizhi_code;
    }

    public void setQizhi_code(String qizhi_code) {
        this.qizhi_code = qizhi_code;
    }

    public String getQizhi_code_trans() {
        return qizhi_code_trans;
    }

    public void setQizhi_code_trans(String qizhi_code_trans) {
        this.qizhi_code_trans = qizhi_code_trans;
    }

    public String getQizhi_dialect_code() {
        return qizhi_dialect_code;
    }

    public void setQizhi_dialect_code(String qizhi_dialect_code) {
        this.qizhi_dialect_code = qizhi_dialect_code;
    }

    public String getQizhi_dialect_code_trans() {
        return qizhi_dialect_code_trans;
    }

    public void setQizhi_dialect_code_trans(String qizhi_dialect_code_trans) {
        this.qizhi_dialect_code_trans = qizhi_dialect_code_trans;
    }


    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * 已读的标记
     */
    private String playId ;
    /**
     * 魔媒 翻译过来的就是对应的语言的code
     * 非魔媒 翻译过来的就是对应的语言的language
     */
    private String language;
    /**
     * Returns null when unset, unlike BaiduLanModel.getKeda_PalyName, which turns null into an
     * empty string. A value copied from that getter is therefore never null, while one copied from
     * its raw field can be.
     */
    public String getKeda_PalyName() {
        return keda_PalyName;
    }
    private String keda_PalyName;

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    private String audio_url;

    /**
     * Held as a String, so any read check compares text; null means the marker was never set.
     */
    public String getPlayId() {
        return playId;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public void setKeda_PalyName(String keda_PalyName) {
        this.keda_PalyName = keda_PalyName;
    }

    public boolean isKeda() {
        return isKeda;
    }

    public void setKeda(boolean keda) {
        isKeda = keda;
    }

    /**
     * Changed only through setKeda and not tied to keda_PalyName, so an entry can hold a name
     * while this flag is false.
     */
    private boolean isKeda;


    public boolean isLingYun() {
        return isLingYun;
    }

    public void setLingYun(boolean lingYun) {
        isLingYun = lingYun;
    }

    /**
     * A boolean here but a String in BaiduLanModel, so copying across needs a rule for turning
     * that text, or a null, into true or false.
     */
    private boolean isLingYun;

    public String getMicrosoft_tts_female() {
        return microsoft_tts_female;
    }

    public void setMicrosoft_tts_female(String microsoft_tts_female) {
        this.microsoft_tts_female = microsoft_tts_female;
    }

    public String getMicrosoft_tts_man() {
        return microsoft_tts_man;
    }

    public void setMicrosoft_tts_man(String microsoft_tts_man) {
        this.microsoft_tts_man = microsoft_tts_man;
    }

    private String microsoft_tts_female;
    private String microsoft_tts_man;



    public String getMicrosoft_translator_code() {
        return microsoft_translator_code;
    }

    public void setMicrosoft_translator_code(String microsoft_translator_code) {
        this.microsoft_translator_code = microsoft_translator_code;
    }

    public String getSogou_translator_code() {
        return sogou_translator_code;
    }

    public void setSogou_translator_code(String sogou_translator_code) {
        this.sogou_translator_code = sogou_translator_code;
    }


    private String microsoft_translator_code;
    private String sogou_translator_code;
    public String getMicrosoft_code() {
        return microsoft_code;
    }

    public void setMicrosoft_code(String microsoft_code) {
        this.microsoft_code = microsoft_code;
    }

    private String microsoft_code;

    public String getNuance_code() {
        return nuance_code;
    }

    public void setNuance_code(String nuance_code) {
        this.nuance_code = nuance_code;
    }

    public String getNuance_code_trans() {
        return nuance_code_trans;
    }

    public void setNuance_code_trans(String nuance_code_trans) {
        this.nuance_code_trans = nuance_code_trans;
    }

    private String nuance_code;
    private String nuance_code_trans;

    public String getTransContent() {
        return transContent;
    }

    public void setTransContent(String transContent) {
        this.transContent = transContent;
    }

    private String transContent;

    /**
     * A primitive long, so an entry with no id set reads 0 rather than null.
     */
    public long getTransId() {
        return transId;
    }

    public void setTransId(long transId) {
        this.transId = transId;
    }
    public boolean isLeft() {
        return isLeft;
    }

    public void setLeft(boolean left) {
        isLeft = left;
    }

    public String getYunyi_translator_code() {
        return yunyi_translator_code;
    }

    public void setYunyi_translator_code(String yunyi_translator_code) {
        this.yunyi_translator_code = yunyi_translator_code;
    }

    private String yunyi_translator_code;



    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getContent() {
        return content;
    }

    /**
     * Replaces only the source text. Any translation already held in transContent stays as it was,
     * so callers must update both fields together.
     */
    public void setContent(String content) {
        this.content = content;
    }


}
