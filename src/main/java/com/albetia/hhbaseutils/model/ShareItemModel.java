package com.albetia.hhbaseutils.model;

/** One share target of the share grid; sorted by its order. */
public class ShareItemModel implements Comparable<ShareItemModel> {
	private final int iconRes;
	private final int nameRes;
	/** 0 = WeChat session, 1 = WeChat timeline. */
	private final int type;
	private final int order;

	public ShareItemModel(int iconRes, int nameRes, int type, int order) {
		this.iconRes = iconRes;
		this.nameRes = nameRes;
		this.type = type;
		this.order = order;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getNameRes() {
		return nameRes;
	}

	public int getType() {
		return type;
	}

	@Override
	public int compareTo(ShareItemModel other) {
		return order - other.order;
	}
}
