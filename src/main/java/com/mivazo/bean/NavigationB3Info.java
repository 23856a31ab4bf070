/*
 * Holds one finished order row: customer name, order id, total, status, sex and data, each a
 * String with a getter and a setter. Status and total are plain text here, and this class does no
 * parsing or checking of any field.
 */
package com.mivazo.bean;

/**
 * 订单中心：已完成
 */
public class NavigationB3Info {

	private String userName;
	private String id;
	private String total;
	private String status;
	private String sex;
	private String data;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
