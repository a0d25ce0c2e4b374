/*
 * Holds one entry of a language list as plain strings: display texts for the language, a set of
 * per-service language and voice code strings, a delete flag and a selection flag. Each field is
 * read and written only through its own getter and setter. No accessor checks, converts or relates
 * one field to another, so any code field may be null if whoever filled the object never set it.
 * The one getter with logic is getKeda_PalyName, which turns a stored null into an empty string.
 */
package com.draralin.record.model;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the runtime computes one from the class
 * structure. Adding, removing or retyping a field changes that value, and instances serialized
 * before the change then fail to deserialize with InvalidClassException.
 */
public class BaiduLanModel implements Serializable {
    /**
     * 显示国家的名字
     */
    private String showName;
    /**
     * TransLateModel has fields with the same names. Nothing in either class copies values across,
     * so callers must move each one by hand.
     */
    private String rooboLanguage;
    private String rooboSpeaker;


    /**
     * 显示输入的文字
     */
    private String showInputText;

    /**
     * 显示输入的语音
     */
    private String showInputVoice;

    /**
     * 显示输入的语音 提示的文本
     */
    private String showInputTextHint;

    private String showSayTextResouceId;
    /**
     * The female and male entries are kept as two separate strings, and nothing here picks between
     * them, so the caller decides which one to use; the capkey pair below works the same way.
     */
    private String microsoft_tts_female;
    private String microsoft_tts_man;

    private String tts_female_capkey;
    private String tts_man_capkey;

    private String showSayText;

    private String showSayLanguageTips;
    private String keda_PalyName;
    /**
     * A String here but a boolean in TransLateModel, so moving the value across needs an explicit
     * rule for turning this text, or a null, into true or false.
     */
    private String isLingYun;//是否是灵云
    private String nuance_code;
    private String microsoft_code;
    private String microsoft_translator_code;
    private String sogou_translator_code;
    private String youdao_translator_code;
    private String youdao_ocr_code;
    /**
     * These code strings are independent: setting one never fills another. A language can
     * therefore hold a code for some services and null for the rest, and callers must null-check
     * the one they need.
     */
    private String yunyi_translator_code;

    public String getOpenAiAsrCode() {
        return openAiAsrCode;
    }

    public void setOpenAiAsrCode(String openAiAsrCode) {
        this.openAiAsrCode = openAiAsrCode;
    }

    private String openAiAsrCode;

    public String getKeda_canPalySound() {
        return keda_canPalySound;
    }

    public void setKeda_canPalySound(String keda_canPalySound) {
        this.keda_canPalySound = keda_canPalySound;
    }

    /**
     * Stored as a String, not a boolean, so deciding which text counts as true is left to the
     * reader; null means it was never set.
     */
    private String keda_canPalySound;

    public String getKeda_canHear() {
        return keda_canHear;
    }

    public void setKeda_canHear(String keda_canHear) {
        this.keda_canHear = keda_canHear;
    }

    private String keda_canHear;

    public String getBaiduCode() {
        return baiduCode;
    }

    public void setBaiduCode(String baiduCode) {
        this.baiduCode = baiduCode;
    }

    private String baiduCode;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 显示英文的名字
     */
    private String name;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * 电话的区号
     */
    private String countryCode;

    public String getShowSayTextResouceId() {
        return showSayTextResouceId;
    }

    public void setShowSayTextResouceId(String showSayTextResouceId) {
        this.showSayTextResouceId = showSayTextResouceId;
    }

    public String getDel_flag() {
        return del_flag;
    }

    public void setDel_flag(String del_flag) {
        this.del_flag = del_flag;
    }

    /**
     * No method in this class reads del_flag, so setting it does not hide, drop or otherwise
     * change how the entry behaves here.
     */
    private String del_flag;

    public String getShowInputVoice() {
        return showInputVoice;
    }

    public void setShowInputVoice(String showInputVoice) {
        this.showInputVoice = showInputVoice;
    }

    public String getShowSayText() {
        return showSayText;
    }

    public void setShowSayText(String showSayText) {
        this.showSayText = showSayText;
    }

    public String getShowSayLanguageTips() {
        return showSayLanguageTips;
    }

    public void setShowSayLanguageTips(String showSayLanguageTips) {
        this.showSayLanguageTips = showSayLanguageTips;
    }

    public String getShowInputText() {
        return showInputText;
    }

    public void setShowInputText(String showInputText) {
        this.showInputText = showInputText;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    /**
     * Defaults to false and is independent of every other field; toggling it through setSelected
     * changes nothing else in the object.
     */
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getShowInputTextHint() {
        return showInputTextHint;
    }

    public void setShowInputTextHint(String showInputTextHint) {
        this.showInputTextHint = showInputTextHint;
    }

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

    /**
     * Lazily replaces a null with an empty string and stores it, so the first read mutates the
     * object. After setKeda_PalyName(null), this call returns "" and the field itself becomes "".
     * Callers can use the result without a null check, but a copy serialized after a read holds ""
     * where one serialized before it held null.
     */
    public String getKeda_PalyName() {
        if (keda_PalyName == null) {
            keda_PalyName = "";
        }
        return keda_PalyName;
    }

    public void setKeda_PalyName(String keda_PalyName) {
        this.keda_PalyName = keda_PalyName;
    }

    public String getIsLingYun() {
        return isLingYun;
    }

    public void setIsLingYun(String isLingYun) {
        this.isLingYun = isLingYun;
    }

    public String getNuance_code() {
        return nuance_code;
    }

    public void setNuance_code(String nuance_code) {
        this.nuance_code = nuance_code;
    }

    public String getMicrosoft_code() {
        return microsoft_code;
    }

    public void setMicrosoft_code(String microsoft_code) {
        this.microsoft_code = microsoft_code;
    }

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

    public String getYoudao_translator_code() {
        return youdao_translator_code;
    }

    public void setYoudao_translator_code(String youdao_translator_code) {
        this.youdao_translator_code = youdao_translator_code;
    }

    public String getYoudao_ocr_code() {
        return youdao_ocr_code;
    }

    public void setYoudao_ocr_code(String youdao_ocr_code) {
        this.youdao_ocr_code = youdao_ocr_code;
    }

    public String getYunyi_translator_code() {
        return yunyi_translator_code;
    }

    public void setYunyi_translator_code(String yunyi_translator_code) {
        this.yunyi_translator_code = yunyi_translator_code;
    }

}
