/*
 * A fixed wheel of two entries: index 0 is 男 and index 1 is 女.
 */
package com.mivazo.adapter;

import java.util.Arrays;

/**
 * 性别滚轮数据（男/女）
 */
public class SexAdapter extends BillAdapter {

	public SexAdapter() {
		super(Arrays.asList("男", "女"));
	}
}
