/*
 * Mutable bean for one recording bound for the backend. It holds an id and name, creation and
 * update times as strings, duration, transfer progress in bytes, local and remote file paths, a
 * size string, device and user ids, type, state and file id. Every field starts null, zero or
 * false except state.
 */
package com.draralin.record.record.model;

import java.io.Serializable;

/**
 * 需要上送到后台的录音
 */
public class VoiceRecordVo implements Serializable {


    private String id;                //主键id
    private String name;              //录音文件名称
    private String createTime;        //创建(录制)时间
    private String updateTime;        //最终修改时间
    private long seconds;             //语音录制时长单位是秒
    /**
     * receiveSize and totalSize are stored independently; no code here compares them, so progress
     * such as 512 of 2048 bytes (25%) must be computed by callers.
     */
    private long receiveSize;         //已接收文件大小
    private long totalSize;           //文件总大小

    private String voicePath;         //本地voice文件绝对路径
    private String voiceRemotePath;   //oss远程文件路径
    /**
     * Kept as a string apart from the numeric totalSize, and nothing here keeps the two in
     * agreement.
     */
    private String voiceFileSize;     //文件大小

    private String cliendId;          //录音设备id
    private String userId;            //所属用户id

    private String type;              //资源类型

    /**
     * Starts as "1", so a new record already has a non-null state before setState is ever called.
     */
    private String state="1";                //状态

    private String fileId;             //文件id

    /**
     * Package-visible, so same-package code can change it without setChecked. It defaults to false
     * and is not part of toString.
     */
    boolean checked = false;
    /**
     * The only constructor; it leaves every field at the defaults above, so callers fill records
     * through the setters.
     */
    public VoiceRecordVo() {
    }



    public String getCliendId() {
        return cliendId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFileId() {
        return fileId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getReceiveSize() {
        return receiveSize;
    }

    public long getSeconds() {
        return seconds;
    }

    public String getState() {
        return state;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getVoiceFileSize() {
        return voiceFileSize;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public String getVoiceRemotePath() {
        return voiceRemotePath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCliendId(String cliendId) {
        this.cliendId = cliendId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReceiveSize(long receiveSize) {
        this.receiveSize = receiveSize;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVoiceFileSize(String voiceFileSize) {
        this.voiceFileSize = voiceFileSize;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public void setVoiceRemotePath(String voiceRemotePath) {
        this.voiceRemotePath = voiceRemotePath;
    }

    /**
     * Prints every field except fileId and checked, and null strings appear as 'null' inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "VoiceRecordVo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", seconds=" + seconds +
                ", receiveSize=" + receiveSize +
                ", totalSize=" + totalSize +
                ", voicePath='" + voicePath + '\'' +
                ", voiceRemotePath='" + voiceRemotePath + '\'' +
                ", voiceFileSize='" + voiceFileSize + '\'' +
                ", cliendId='" + cliendId + '\'' +
                ", userId='" + userId + '\'' +
                ", type='" + type + '\'' +
                ", state='" + state + '\'' +
                '}';
    }
}
