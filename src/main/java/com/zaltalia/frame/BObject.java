package com.zaltalia.frame;

import java.util.HashMap;

/**
 * A stored record read by key. Missing keys read as "".
 */
public class BObject {
	private HashMap<String, String> values = new HashMap<String, String>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public String getString(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	public boolean isNull() {
		return values.isEmpty();
	}
}
