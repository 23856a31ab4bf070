/*
 * Holds one in-progress order row: customer name, order id, address, pick-up time and telephone,
 * each a String with a getter and a setter. Nothing is parsed or checked here, so the time and
 * phone are whatever text was stored.
 */
package com.mivazo.bean;

/**
 * 订单中心：进行中
 */
public class NavigationB2Info {

	private String userName;
	private String id;
	private String addressStr;
	private String pickTime;
	private String telephone;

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

	public String getAddressStr() {
		return addressStr;
	}

	public void setAddressStr(String addressStr) {
		this.addressStr = addressStr;
	}

	public String getPickTime() {
		return pickTime;
	}

	public void setPickTime(String pickTime) {
		this.pickTime = pickTime;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
