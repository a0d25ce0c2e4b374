/*
 * Holds one response result: an integer result code, a message and a list of items of type T, with
 * plain getters and setters. It is Serializable so it can be passed whole, and toString prints all
 * three fields for logging.
 */
package com.draralin.record.core.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 响应 数据
 */
public class BaseListModel<T> implements Serializable {
    private int resultCode;
    private String resultMessage;
    private ArrayList<T> data;

    public ArrayList<T> getData() {
        return data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setData(ArrayList<T> data) {
        this.data = data;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    @Override
    public String toString() {
        // The data list is printed through ArrayList's own toString, and a null list prints as
        // "null".
        return "BaseListModel{resultCode=" + resultCode + ", resultMessage='" + resultMessage + "', data=" + data + '}';
    }
}
