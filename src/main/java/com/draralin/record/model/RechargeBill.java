package com.draralin.record.model;

import java.io.Serializable;

/**
 * One purchase of the recharge history (rechargeHistoryUrl).
 */
public class RechargeBill implements Serializable {
    private String productName;
    /** Bought time in seconds. */
    private long timeLong;
    private String showPrice;
    /** Epoch milliseconds, as text. */
    private String createTime;

    public String getProductName() {
        return productName;
    }

    public long getTimeLong() {
        return timeLong;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public String getCreateTime() {
        return createTime;
    }
}
