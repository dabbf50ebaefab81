// Stand-in for the Baidu search SDK's PoiInfo (not served): a place of a search answer.
package com.baidu.mapapi.search.core;

public class PoiInfo {
	public String name;
	public String city;
	public String address;
}
