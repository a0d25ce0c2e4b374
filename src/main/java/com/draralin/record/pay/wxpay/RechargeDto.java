/*
 * Read-only carrier of a WeChat Pay order. It has only getters, and the underscore field names
 * carry through to getters such as getMch_id.
 */
package com.draralin.record.pay.wxpay;

import java.io.Serializable;

/**
 * The WeChat Pay order of rechargeWeixinUrl: the fields a PayReq is filled from.
 */
public class RechargeDto implements Serializable {
    private String appid;
    private String mch_id;
    private String prepay_id;
    private String nonce_str;
    private String timeStamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
