/*
 * Callback that reports a single integer position to its listener.
 */
package com.zenvirix.carguard.listener;

public interface PositionCallback {
	void onPosition(int position);
}
