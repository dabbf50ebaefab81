/*
 * Callback handing one untyped Object result back to its caller.
 */
package com.zenvirix.carguard.listener;

public interface DataCallback {
	void onResult(Object object);
}
