/*
 * Holds an engine error code with its message and detail, plus an initially empty params map that
 * callers fill.
 */
package com.quavador;

import java.util.HashMap;
import java.util.Map;

/**
 * An engine error: its code, a message and the detail the engine or server gave.
 */
public class Result {

    private final int code;
    private final String message;
    private final String detail;
    private final Map<String, Object> params = new HashMap<>();

    public Result(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the same value as getCode.
     */
    public int getErrId() {
        return code;
    }

    public String getError() {
        // Prefers detail, and falls back to message when detail is null.
        return detail != null ? detail : message;
    }

    /**
     * The live map is returned rather than a copy, so callers can add entries to it.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "{\"errId\":" + code + ",\"error\":\"" + message + "\",\"detail\":\"" + detail + "\"}";
    }
}
