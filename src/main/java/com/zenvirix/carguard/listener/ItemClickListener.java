/*
 * Callback reporting a clicked item's position together with its view.
 */
package com.zenvirix.carguard.listener;

import android.view.View;

public interface ItemClickListener {
	//点击条目接口
	public void onItemClick2(int itemPosition, View view);
}
