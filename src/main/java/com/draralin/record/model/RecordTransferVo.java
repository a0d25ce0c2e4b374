/*
 * Read-only holder of one transcription order's name, times, duration and state; it has only
 * getters, so its fields are filled from outside them.
 */
package com.draralin.record.model;

import java.io.Serializable;

/**
 * One transcription order (transferQueryUrl).
 */
public class RecordTransferVo implements Serializable {
    private String name;
    /** Epoch milliseconds, as text. */
    private String beginTime;
    private String endTime;
    /** Seconds. */
    private long duration;
    /** 0, 1 or 2: the order's state. */
    private int status;

    public String getName() {
        return name;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getDuration() {
        return duration;
    }

    public int getStatus() {
        return status;
    }
}
