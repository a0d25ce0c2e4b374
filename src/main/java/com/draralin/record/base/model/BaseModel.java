/*
 * Holds one decoded server reply with data of the caller's chosen type. It is Serializable, but
 * writing an instance out also needs its data object to be serializable.
 */
package com.draralin.record.base.model;

import java.io.Serializable;

/**
 * 响应 数据: the backend envelope {resultCode, resultMessage, data}; the mind-map host answers
 * {code, data} instead.
 */
public class BaseModel<T> implements Serializable {
    private int resultCode;
    private String resultMessage;
    private int code;
    private T data;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Shows both status codes and the data, so a log line reveals whichever code the answering
        // host filled.
        return "BaseModel{resultCode=" + resultCode + ", resultMessage='" + resultMessage + "', code=" + code
                + ", data=" + data + '}';
    }
}
