/*
 * Holds a top-level category's id, name and image address, with getters only.
 */
package com.mivazo.bean;

/**
 * 一级分类（image为图片地址）
 */
public class FirstBCategoryInfo {

	private String id;
	private String name;
	private String image;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}
}
