package com.mivazo.adapter;

import java.util.List;

/**
 * 省市区滚轮数据: the same list-backed wheel data as BillAdapter, under the name AreaDialog uses.
 */
public class ProAdapter extends BillAdapter {

	public ProAdapter(List<String> list) {
		super(list);
	}
}
