/*
 * Models one recording or chat message. It holds sender and receiver, text content, voice file
 * paths, send state, location, translation language codes, transfer counters and generated text
 * results. Instances are filled by the full constructor, or by the no-argument one plus setters.
 * They are Serializable so they can be passed whole, but the TextView reference is transient and
 * is not carried along. type and state take the MSG_TYPE_ and MSG_STATE_ constants declared
 * further down.
 */
package com.draralin.record.record.model;

import android.widget.TextView;

import java.io.Serializable;

public class RecordMessage implements Serializable {


    private String name;
    private Long id;
    /**
     * Holds a MSG_TYPE_ value, 1 to 4; the no-argument constructor leaves it 0, which matches none
     * of them.
     */
    private int type;
    //0,unknown 1 success 2 fail 3,sending
    private int state;
    private String fromUserName;
    private String fromUserAvatar;
    private String toUserName;
    private String toUserAvatar;
    private String content;
    //是否发送
    private Boolean isSend;
    //是否发送成功
    private Boolean sendSucces;
    private String createTime;
    private String updateTime;
    /**
     * The full constructor sets 0; otherwise it comes only from setSeconds.
     */
    private long seconds;
    private String voicePath;
    /**
     * Package-private and exposed through isCloud and setCloud; checked works the same way through
     * isChecked and setChecked.
     */
    boolean isCloud;
    private String transContent;
    private String address;
    private String nuanceCode;
    private String nuanceCodeTo;
    private String microsoftTranslatorCode;
    private String microsoftTranslatorCodeTo;
    private String voiceFileSize;
    private String micsoftCode;
    private String micsoftCodeTo;
    boolean checked;
    private double longitude;
    private double latitude;
    private String cliendId;
    private String opusPath;
    private boolean isPlaying;
    /**
     * Transient, so serialization skips it and a deserialized copy holds null until a view is set
     * again.
     */
    transient TextView tvContent;

    /**
     * Generated text results, each with a plain getter and setter; none of them appears in
     * toString.
     */
    private String chatgpt_speech_text;//语音转文本结果
    private String chatgpt_diary;//日记
    private String chatgpt_classnote;	//课堂笔记
    private String chatgpt_interview;	//采访速记
    private String chatgpt_meeting;	//会议记录
    private String chatgpt_mind;	//思维导图
    private String chatgpt_mind_url;	//思维导图链接
    private String chatgpt_summary;	//对话总结
    private String chatgpt_language_learning_assistanc;//语言学习助手

    public void setOpusPath(String opusPath) {
        this.opusPath = opusPath;
    }

    public String getOpusPath() {
        return opusPath;
    }

    public String getVoiceRemotePath() {
        return voiceRemotePath;
    }

    public void setVoiceRemotePath(String voiceRemotePath) {
        this.voiceRemotePath = voiceRemotePath;
    }

    /**
     * Declared after its accessors; like the other object fields, it stays null until set.
     */
    private String voiceRemotePath;

    public String getChatgpt_speech_text() {
        return chatgpt_speech_text;
    }

    public void setChatgpt_speech_text(String chatgpt_speech_text) {
        this.chatgpt_speech_text = chatgpt_speech_text;
    }

    public String getChatgpt_diary() {
        return chatgpt_diary;
    }

    public void setChatgpt_diary(String chatgpt_diary) {
        this.chatgpt_diary = chatgpt_diary;
    }

    public String getChatgpt_classnote() {
        return chatgpt_classnote;
    }

    public void setChatgpt_classnote(String chatgpt_classnote) {
        this.chatgpt_classnote = chatgpt_classnote;
    }

    public String getChatgpt_interview() {
        return chatgpt_interview;
    }

    public void setChatgpt_interview(String chatgpt_interview) {
        this.chatgpt_interview = chatgpt_interview;
    }

    public String getChatgpt_meeting() {
        return chatgpt_meeting;
    }

    public void setChatgpt_meeting(String chatgpt_meeting) {
        this.chatgpt_meeting = chatgpt_meeting;
    }

    public String getChatgpt_mind() {
        return chatgpt_mind;
    }

    public void setChatgpt_mind(String chatgpt_mind) {
        this.chatgpt_mind = chatgpt_mind;
    }

    public String getChatgpt_mind_url() {
        return chatgpt_mind_url;
    }

    public void setChatgpt_mind_url(String chatgpt_mind_url) {
        this.chatgpt_mind_url = chatgpt_mind_url;
    }

    public String getChatgpt_summary() {
        return chatgpt_summary;
    }

    public void setChatgpt_summary(String chatgpt_summary) {
        this.chatgpt_summary = chatgpt_summary;
    }

    public String getChatgpt_language_learning_assistanc() {
        return chatgpt_language_learning_assistanc;
    }

    public void setChatgpt_language_learning_assistanc(String chatgpt_language_learning_assistanc) {
        this.chatgpt_language_learning_assistanc = chatgpt_language_learning_assistanc;
    }
    //消息类型:图片
    public static final int MSG_TYPE_PHOTO = 1;
    //消息类型:表情
    public static final int MSG_TYPE_FACE = 2;
    //消息类型:文本
    public static final int MSG_TYPE_TEXT = 3;
    //消息类型:语音
    public static final int MSG_TYPE_VOICE = 4;
    //消息状态:未知
    public static final int MSG_STATE_UNKNOWN = 0;
    //消息状态:成功
    public static final int MSG_STATE_SUCCESS = 1;
    //消息状态:失败
    public static final int MSG_STATE_FAIL = 2;
    //消息状态:发送中
    public static final int MSG_STATE_SENDING = 3;

    /**
     * Leaves every field at its Java default: object fields null, numbers 0, booleans false.
     */
    public RecordMessage() {
    }

    private String fileId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public boolean isCloud() {
        return isCloud;
    }

    public void setCloud(boolean cloud) {
        isCloud = cloud;
    }

    public String getCliendId() {
        return cliendId;
    }

    public void setCliendId(String cliendId) {
        this.cliendId = cliendId;
    }

    /**
     * No code here ties receiveSize to totalSize, so a caller dividing one by the other must
     * handle a totalSize of 0.
     */
    private long totalSize;

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getReceiveSize() {
        return receiveSize;
    }

    public void setReceiveSize(long receiveSize) {
        this.receiveSize = receiveSize;
    }

    private long receiveSize;




    /**
     * Sets the message fields and the voice defaults: seconds 0, an empty voicePath rather than
     * null, and isPlaying false. currentDate becomes createTime, and the avatar arguments fill
     * fromUserAvatar and toUserAvatar. id, name, updateTime, location, fileId and the language
     * codes keep their defaults.
     */
    public RecordMessage(int type, int state, String fromUserName, String fromUserAvater, String toUserName, String toUserAvater, String content, Boolean isSend, Boolean sendSuccess, String currentDate, String opusPath) {
        super();
        this.type = type;
        this.state = state;
        this.fromUserName = fromUserName;
        this.fromUserAvatar = fromUserAvater;
        this.toUserName = toUserName;
        this.toUserAvatar = toUserAvater;
        this.content = content;
        this.isSend = isSend;
        this.sendSucces = sendSuccess;
        this.createTime = currentDate;
        this.seconds=0;//默认
        this.voicePath="";
        this.isPlaying=false;
        this.opusPath=opusPath;
    }
    /**
     * A flag set by callers; nothing here links it to any player.
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getTransContent() {
        return transContent;
    }

    public void setTransContent(String transContent) {
        this.transContent = transContent;
    }
    /**
     * Plain values; no unit is given and nothing checks end against start.
     */
    private long start;
    private long end;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getMicsoftCode() {
        return micsoftCode;
    }

    public void setMicsoftCode(String micsoftCode) {
        this.micsoftCode = micsoftCode;
    }

    public String getMicsoftCodeTo() {
        return micsoftCodeTo;
    }

    public void setMicsoftCodeTo(String micsoftCodeTo) {
        this.micsoftCodeTo = micsoftCodeTo;
    }

    public String getMicrosoftTranslatorCode() {
        return microsoftTranslatorCode;
    }

    /**
     * Returns null on a deserialized copy because the field is transient.
     */
    public TextView getTvContent() {
        return tvContent;
    }

    public void setTvContent(TextView tvContent) {
        this.tvContent = tvContent;
    }

    public void setMicrosoftTranslatorCode(String microsoftTranslatorCode) {
        this.microsoftTranslatorCode = microsoftTranslatorCode;
    }

    public String getMicrosoftTranslatorCodeTo() {
        return microsoftTranslatorCodeTo;
    }

    public void setMicrosoftTranslatorCodeTo(String microsoftTranslatorCodeTo) {
        this.microsoftTranslatorCodeTo = microsoftTranslatorCodeTo;
    }

    public String getNuanceCode() {
        return nuanceCode;
    }

    public void setNuanceCode(String nuanceCode) {
        this.nuanceCode = nuanceCode;
    }

    public String getNuanceCodeTo() {
        return nuanceCodeTo;
    }

    public void setNuanceCodeTo(String nuanceCodeTo) {
        this.nuanceCodeTo = nuanceCodeTo;
    }
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }


    public String getVoiceFileSize() {
        return voiceFileSize;
    }

    public void setVoiceFileSize(String voiceFileSize) {
        this.voiceFileSize = voiceFileSize;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvater) {
        this.fromUserAvatar = fromUserAvater;
    }

    public String getToUserAvatar() {
        return toUserAvatar;
    }

    public void setToUserAvatar(String toUserAvater) {
        this.toUserAvatar = toUserAvater;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Can return null; see the field.
     */
    public Boolean getIsSend() {
        return isSend;
    }

    public void setIsSend(Boolean isSend) {
        this.isSend = isSend;
    }

    public Boolean getSendSucces() {
        return sendSucces;
    }

    public void setSendSucces(Boolean sendSucces) {
        this.sendSucces = sendSucces;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prints only part of the state. The generated text fields, opusPath, voiceRemotePath, fileId,
     * totalSize, receiveSize, start, end, checked, isCloud and all language codes are left out.
     */
    @Override
    public String toString() {
        return "RecordMessage{" +
                "name='" + name + '\'' +
                ", id=" + id +
                ", type=" + type +
                ", state=" + state +
                ", fromUserName='" + fromUserName + '\'' +
                ", fromUserAvatar='" + fromUserAvatar + '\'' +
                ", toUserName='" + toUserName + '\'' +
                ", toUserAvatar='" + toUserAvatar + '\'' +
                ", content='" + content + '\'' +
                ", isSend=" + isSend +
                ", sendSucces=" + sendSucces +
                ", createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", seconds=" + seconds +
                ", voicePath='" + voicePath + '\'' +
                ", transContent='" + transContent + '\'' +
                ", address='" + address + '\'' +
                ", voiceFileSize='" + voiceFileSize + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", cliendId='" + cliendId + '\'' +
                ", isPlaying=" + isPlaying +
                '}';
    }
}
