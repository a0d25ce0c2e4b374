/*
 * Reads an Alipay result map into its status, result and memo fields, and formats them for
 * display.
 */
package com.draralin.record.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, and toString then prints "null" inside each
        // pair of braces.
        if (rawResult == null) {
            return;
        }
        // Keys other than resultStatus, result and memo are ignored, and an absent key leaves its
        // field null.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            }
            else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
            else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }

    public String getResult(){
        return result;
    }

    public String getResultStatus(){
        return resultStatus;
    }
}
