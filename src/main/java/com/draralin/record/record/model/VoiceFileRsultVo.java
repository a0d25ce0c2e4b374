/*
 * Wraps the list of recording-file entries found by a scan. Each entry gives a duration in
 * seconds, bytes received so far, total bytes and a file name.
 */
package com.draralin.record.record.model;

import java.io.Serializable;
import java.util.List;

/**
 * 语音录制文件返回实体，扫描录制文件的实体
 */
public class VoiceFileRsultVo implements Serializable {
    private static final long serialVersionUID = 1L;


    /**
     * Stays null until setData is called, so readers must handle a null list as well as an empty
     * one.
     */
    private List<VoiceFileVo> data;

    public List<VoiceFileVo> getData() {
        return data;
    }

    public void setData(List<VoiceFileVo> data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing VoiceFileRsultVo. Its
     * private fields have no setters or constructor, so only code that writes fields directly,
     * such as a reflection-based mapper, can fill them.
     */
    public class VoiceFileVo implements Serializable {
        private long seconds;     //语音录制时长单位是秒
        private long receiveSize; //已接收文件大小
        private long totalSize;   //文件总大小
        private String name;      //文件名称

        public long getSeconds() {
            return seconds;
        }

        public long getReceiveSize() {
            return receiveSize;
        }

        public String getName() {
            return name;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }




}
