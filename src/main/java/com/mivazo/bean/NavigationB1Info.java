/*
 * Holds one order row that can still be taken: customer name, order id, total, distence and sex,
 * all as strings with getters and setters. uId can be set but has no getter, so only the other
 * five can be read back from this class.
 */
package com.mivazo.bean;

/**
 * 订单中心：可抢单
 */
public class NavigationB1Info {

	private String userName;
	private String id;
	private String total;
	private String distence;
	private String sex;
	private String uId;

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

	public String getDistence() {
		return distence;
	}

	public void setDistence(String distence) {
		this.distence = distence;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}
}
