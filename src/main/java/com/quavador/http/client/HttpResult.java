package com.quavador.http.client;

/**
 * Plain holder for the outcome of one synchronous request, filled by HttpClient2. The defaults are
 * success false and code 0. Only isSuccess and getCode read values back; result and errorMsg
 * appear only in toString.
 */
public class HttpResult {
    private boolean success = false;
    private int code = 0;
    private String errorMsg;
    private String result;

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "HttpResult{" +
                "isSuccess=" + success +
                ", code=" + code +
                ", errorMsg='" + errorMsg + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
