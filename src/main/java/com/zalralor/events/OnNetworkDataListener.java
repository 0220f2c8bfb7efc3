/*
 * Callbacks a fetch thread uses to return its result with the key, URL, type and argument.
 */
package com.zalralor.events;

public interface OnNetworkDataListener {
	void onCacheReady(Object dataModel, Integer key, String url, String type, Object arg);

	void onCacheError(Exception e, Integer key, String url, String type, Object arg);
}
