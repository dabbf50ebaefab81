// Stand-in for the Baidu location SDK's LocationClientOption (not served). The stand-in has one
// accuracy, no cache and no coordinate systems but bd09ll, so only the scan span, the address and
// the POI list change what a fix holds; the other settings are accepted as the app sets them.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;
	boolean needAddress;
	boolean needPoiList;

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setIsNeedLocationPoiList(boolean needPoiList) {
		this.needPoiList = needPoiList;
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setIsNeedLocationDescribe(boolean needDescribe) {
	}

	public void setNeedDeviceDirect(boolean needDirect) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}

	public void setIsNeedAltitude(boolean needAltitude) {
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}
}
