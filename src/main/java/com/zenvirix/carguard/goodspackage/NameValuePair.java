/*
 * A plain mutable holder for one name string and one value string. It does no parsing or checking,
 * and both fields start null.
 */
package com.zenvirix.carguard.goodspackage;

public class NameValuePair {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
