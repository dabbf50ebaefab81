// Stand-in for the Baidu location SDK's Address (not served): the fix's address line.
package com.baidu.location;

public class Address {
	public final String address;

	Address(String address) {
		this.address = address;
	}
}
