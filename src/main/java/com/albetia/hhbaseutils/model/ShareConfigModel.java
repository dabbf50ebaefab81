/*
 * Mutable holder of the share ids, filled through setters; of its four fields, only the WeChat id
 * can be read back through a getter.
 */
package com.albetia.hhbaseutils.model;

/** App ids for sharing, as read from assets/share.json. */
public class ShareConfigModel {
	private String qqId;
	private String qqName;
	private String sinaId;
	private String weixinId;

	public void setQqId(String qqId) {
		this.qqId = qqId;
	}

	public void setQqName(String qqName) {
		this.qqName = qqName;
	}

	public void setSinaId(String sinaId) {
		this.sinaId = sinaId;
	}

	public String getWeixinId() {
		return weixinId;
	}

	public void setWeixinId(String weixinId) {
		this.weixinId = weixinId;
	}
}
