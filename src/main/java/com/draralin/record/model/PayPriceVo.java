/*
 * Describes one purchasable product: a platform string, a language type, an int timeLong, customer
 * and app type, a product id, a title and three price strings. Prices stay Strings, so no
 * arithmetic or comparison happens in this class.
 */
package com.draralin.record.model;

import java.io.Serializable;

/**
 * 支付的商品
 */
public class PayPriceVo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private Long id;
	/**
	 *  1 ios 2 android
	 */
	private String systemModel;
	/**
	 * 语言类型（0中文,1韩语,2法语,3日语,4德语,5阿拉伯语,6越南语,9印尼语,7西班牙语,10粤语13波斯语,）
	 */
	private int languageType;
	
	
	private int timeLong;
	
	
	/**
	 * customerType and appType are ints here but Strings in ImeiDeviceVo, so moving values between
	 * the two classes needs a parse or a String conversion.
	 */
	private int customerType;
	
	private int appType;
	
	private String productId;
	
	private String title;
	
	private String oldPrice;
	
	private String price;
	
	private String showPrice;
	
	public String getShowPrice() {
		return showPrice;
	}
	public void setShowPrice(String showPrice) {
		this.showPrice = showPrice;
	}
	public int getAppType() {
		return appType;
	}
	public void setAppType(int appType) {
		this.appType = appType;
	}
	public Long getId() {
		return id;
	}
	public String getSystemModel() {
		return systemModel;
	}
	/**
	 * Returns 0 for a product never given a language type. That is the same as the first listed
	 * code, so an unset value cannot be told apart from it.
	 */
	public int getLanguageType() {
		return languageType;
	}
	public int getTimeLong() {
		return timeLong;
	}
	public int getCustomerType() {
		return customerType;

	}
	public String getProductId() {
		return productId;
	}
	public String getTitle() {
		return title;
	}
	public String getOldPrice() {
		return oldPrice;
	}
	public String getPrice() {
		return price;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setSystemModel(String systemModel) {
		this.systemModel = systemModel;
	}
	public void setLanguageType(int languageType) {
		this.languageType = languageType;
	}
	public void setTimeLong(int timeLong) {
		this.timeLong = timeLong;
	}
	public void setCustomerType(int customerType) {
		this.customerType = customerType;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
