package com.draralin.record.pay.wxpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.Serializable;

/**
 * The answer WeChat gives to a request, kept as a Serializable extra ("WXPayResult") of the local
 * broadcast action_weixin_pay_result. errCode: 0 paid, -1 failed, -2 cancelled by the user.
 */
public class WXResp implements Serializable {
    public int errCode;
    public String errStr;
    private int type;

    public WXResp(BaseResp resp) {
        this.errCode = resp.errCode;
        this.errStr = resp.errStr;
        this.type = resp.getType();
    }

    /** The kind of request answered; 5 is a payment (ConstantsAPI.COMMAND_PAY_BY_WX). */
    public int getType() {
        return type;
    }
}
