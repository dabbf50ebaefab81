package com.albetia.hhbaseutils.menu;

/** Entry of the image browser's long-press menu: its title and what it does with the shown image. */
public class MenuItemInfo {
	private final String title;
	private final OnMenuItemClickListener listener;

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int imagePosition);
	}

	public MenuItemInfo(String title, OnMenuItemClickListener listener) {
		this.title = title;
		this.listener = listener;
	}

	public String getTitle() {
		return title;
	}

	public OnMenuItemClickListener getListener() {
		return listener;
	}
}
