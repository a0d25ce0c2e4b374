/*
 * Holds one shared message with a numeric type code, its text and translated text, an optional
 * voice file url and size, two language codes, creation and update times, an address, a client id,
 * a duration and a share url. Every field is a boxed number or an object reference, so any of them
 * can be null. The getters return values exactly as stored, and toString prints every field.
 */
package com.draralin.record.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 测试分享款，录音，文字 拍照，视频
 */
public class MessageVo implements Serializable {

	/**
	 * Fixed at 1, so messages serialized earlier still load after compatible changes such as
	 * adding a field.
	 */
	private static final long serialVersionUID = 1L;

	private Integer id;
	
	private Integer userId;
	/**
	 * 1 文字 2 图片  3语音 4拍照 6视频
	 */
	private Integer type;
	
	private String name;
	/**
	 * 如果是语音那么这个字段为空
	 */
	private String content;

	private String transContent;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 当消息类型为语音的时候  voiceFileUrl  语音文件的下载地址
	 */
	private String voiceFileUrl;
	
	/**
	 * Boxed like duration below, so it reads null until set; auto-unboxing it into an int then
	 * throws NullPointerException.
	 */
	private Integer voiceFileSize;
	
	private String microsoftCodeFrom;
	
	private String microsoftCodeTo;
	
	private Date createTime;
	
	private Date updateTime;
	
	private String shareUrl;
	
	public String getTransContent() {
		return transContent;
	}
	public void setTransContent(String transContent) {
		this.transContent = transContent;
	}
	public String getAddress() {
		return address;
	}
	public String getClientId() {
		return clientId;
	}
	public Integer getDuration() {
		return duration;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public void setDuration(Integer duration) {
		this.duration = duration;
	}
	/**
	 * 发现消息的地址
	 */
	private String address;
	private String clientId;
	private Integer duration;

	/**
	 * 语音文件的大小
	 */
	public Integer getVoiceFileSize() {
		return voiceFileSize;
	}
	public void setVoiceFileSize(Integer voiceFileSize) {
		this.voiceFileSize = voiceFileSize;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public Integer getId() {
		return id;
	}
	/**
	 * May return null. Unboxing the result, as in a switch or a comparison with an int literal,
	 * then throws NullPointerException.
	 */
	public Integer getType() {
		return type;
	}
	public String getContent() {
		return content;
	}
	public String getVoiceFileUrl() {
		return voiceFileUrl;
	}
	
	public String getMicrosoftCodeFrom() {
		return microsoftCodeFrom;
	}
	public String getMicrosoftCodeTo() {
		return microsoftCodeTo;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	/**
	 * Sets only the code. It neither clears content nor requires voiceFileUrl, so keeping those
	 * consistent with a voice type is up to the caller.
	 */
	public void setType(Integer type) {
		this.type = type;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setVoiceFileUrl(String voiceFileUrl) {
		this.voiceFileUrl = voiceFileUrl;
	}

	public void setMicrosoftCodeFrom(String microsoftCodeFrom) {
		this.microsoftCodeFrom = microsoftCodeFrom;
	}
	public void setMicrosoftCodeTo(String microsoftCodeTo) {
		this.microsoftCodeTo = microsoftCodeTo;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Prints every field by concatenation, in an order that differs from the declarations. Dates
	 * are formatted by Date.toString in the default time zone, and a null prints as null, in
	 * quotes for string fields.
	 */
	@Override
	public String toString() {
		return "MessageVo{" +
				"id=" + id +
				", userId=" + userId +
				", type=" + type +
				", name='" + name + '\'' +
				", content='" + content + '\'' +
				", transContent='" + transContent + '\'' +
				", address='" + address + '\'' +
				", clientId='" + clientId + '\'' +
				", duration=" + duration +
				", voiceFileSize=" + voiceFileSize +
				", voiceFileUrl='" + voiceFileUrl + '\'' +
				", microsoftCodeFrom='" + microsoftCodeFrom + '\'' +
				", microsoftCodeTo='" + microsoftCodeTo + '\'' +
				", createTime=" + createTime +
				", updateTime=" + updateTime +
				", shareUrl='" + shareUrl + '\'' +
				'}';
	}
}
