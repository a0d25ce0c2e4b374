package com.draralin.record.core.model;

import java.io.Serializable;

/**
 * 响应 数据: the backend envelope {resultCode, resultMessage, data}.
 */
public class BaseModel<T> implements Serializable {
    private int resultCode;
    private String resultMessage;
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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaseModel{resultCode=" + resultCode + ", resultMessage='" + resultMessage + "', data=" + data + '}';
    }
}
