/*
 * Plain holder of one category line in an order detail: name, quantity, money and company, all as
 * text. Every field has a setter, but categoryCompanyStr has no getter, so this class exposes only
 * the other three for reading.
 */
package com.mivazo.bean;

/**
 * 抢单详情中的一个品类
 */
public class AcceptOrdersInfo {

	private String categoryNameStr;
	private String categoryNumberStr;
	private String categoryMoneyStr;
	private String categoryCompanyStr;

	public String getCategoryNameStr() {
		return categoryNameStr;
	}

	public void setCategoryNameStr(String categoryNameStr) {
		this.categoryNameStr = categoryNameStr;
	}

	public String getCategoryNumberStr() {
		return categoryNumberStr;
	}

	public void setCategoryNumberStr(String categoryNumberStr) {
		this.categoryNumberStr = categoryNumberStr;
	}

	public String getCategoryMoneyStr() {
		return categoryMoneyStr;
	}

	public void setCategoryMoneyStr(String categoryMoneyStr) {
		this.categoryMoneyStr = categoryMoneyStr;
	}

	public void setCategoryCompanyStr(String categoryCompanyStr) {
		this.categoryCompanyStr = categoryCompanyStr;
	}
}
