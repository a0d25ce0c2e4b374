/*
 * Builds each backend endpoint by appending a path to one base address, grouped by user, device
 * binding, transcription, messages and feedback, and recharge.
 */
package com.draralin.record.constant;

/**
 * The backend's endpoints. Their base address is a setting: the system property
 * "record.server.url", on this machine's loopback by default.
 */
public class UrlCenter {

    /**
     * Read once when the class loads, so the property must be set before first use. Paths are
     * appended with no separator, so the value needs its trailing slash.
     */
    public static final String BASE_URL = System.getProperty("record.server.url", "http://127.0.0.1:8188/");

    //用户
    public static final String userInfoUrl = BASE_URL + "api/user/info";
    /**
     * Every endpoint is joined from BASE_URL at class load, so all of them follow the base read at
     * that moment.
     */
    public static final String updateUserUrl = BASE_URL + "api/user/update";

    //设备绑定
    public static final String checkMacUrl = BASE_URL + "api/device/checkMac";
    public static final String unbindMacUrl = BASE_URL + "api/device/unbindMac";

    //转写
    public static final String transferSaveUrl = BASE_URL + "api/transfer/save";
    public static final String transferFileSaveUrl = BASE_URL + "api/transfer/fileSave";
    public static final String transferQueryUrl = BASE_URL + "api/transfer/query";

    //消息、反馈
    public static final String messageSaveUrl = BASE_URL + "api/message/save";
    public static final String feedbackSaveUrl = BASE_URL + "api/feedback/save";

    //充值
    public static final String rechargeConfigUrl = BASE_URL + "api/recharge/config";
    public static final String rechargeHistoryUrl = BASE_URL + "api/recharge/history";
    public static final String checkChargeSubUrl = BASE_URL + "api/recharge/checkSub";
    public static final String rechargeGoogleUrl = BASE_URL + "api/recharge/google";
    public static final String rechargeAlipayUrl = BASE_URL + "api/recharge/alipay";
    public static final String rechargeWeixinUrl = BASE_URL + "api/recharge/weixin";
}
