package com.quavador.bean;

/**
 * Outcome of an upload: success, or the error id and message to report.
 */
public class UploadResult {

    private boolean success;
    private String errId;
    private String errMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrId() {
        return errId;
    }

    public void setErrorId(String errId) {
        this.errId = errId;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrorMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
