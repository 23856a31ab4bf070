/*
 * Mutable holder of one category's id, name, unit and price, all strings; AddBCategoryAdapter
 * shows the price in an editable field and the unit after 元/.
 */
package com.mivazo.bean;

/**
 * 回收员的品类与价格
 */
public class AddBCategoryInfo {

	private String id;
	private String name;
	private String unit;
	private String price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
