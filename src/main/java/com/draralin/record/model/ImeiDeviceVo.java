/*
 * Holds one device record keyed by an imei string: a database-style id, app and customer type
 * strings, activation and registration times, a numeric status and a description. It is a
 * serializable holder whose accessors only read and write fields.
 */
package com.draralin.record.model;

import java.io.Serializable;
import java.util.Date;

public class ImeiDeviceVo implements Serializable {
	/**
	 * Fixed at 1, so data serialized earlier still loads after compatible changes such as adding a
	 * field; retyping an existing field still makes that data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;

	public Long getId() {
		return id;
	}
	public String getImei() {
		return imei;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	/**
	 * 设备唯一识别码
	 */
	private String imei;
	public String getAppType() {
		return appType;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public String getCustomerType() {
		return customerType;
	}
	public String getDescs() {
		return descs;
	}
	/**
	 * Returns 0 for a record whose status was never set, because the field starts at 0, which
	 * matches neither documented state.
	 */
	public int getStatus() {
		return status;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}
	public void setDescs(String descs) {
		this.descs = descs;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * app类型
	 */
	private String appType;
	public Date getRegisterTime() {
		return registerTime;
	}
	public void setRegisterTime(Date registerTime) {
		this.registerTime = registerTime;
	}
	/**
	 * 客户类型
	 */
	private String customerType;

	/**
	 * 激活时间
	 */
	private Date createTime;
	
	/**
	 * 注册时间（登录时间）
	 */
	private Date registerTime;

	/**
	 * 状态 1：正常 2：禁用
	 */
	private int status = 0;
	/**
	 * 描述
	 */
	private String descs;
}
