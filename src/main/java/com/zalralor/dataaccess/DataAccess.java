/*
 * Starts one network fetch per call and passes its result or error to a listener. The listener
 * overload is chosen by whether an extra argument was given.
 */
package com.zalralor.dataaccess;

import com.zalralor.events.OnDataReadyListener;
import com.zalralor.events.OnNetworkDataListener;

/**
 * Fetches a feed on a DataThreadNetwork and hands the result to the listener on that thread.
 */
public class DataAccess implements OnNetworkDataListener {
	/**
	 * Each getFreshData overwrites this field, so each caller takes its own instance from
	 * newInstance.
	 */
	private OnDataReadyListener listener;

	public static DataAccess newInstance() {
		return new DataAccess();
	}

	public void getFreshData(String url, String type, OnDataReadyListener listener, Object arg) {
		this.listener = listener;
		// The URL's hash is passed as the key. A null url throws here, before any thread starts.
		new DataThreadNetwork(url, type, this, url.hashCode(), arg).start();
	}

	@Override
	public void onCacheReady(Object dataModel, Integer key, String url, String type, Object arg) {
		// A null arg calls the one-argument forms. Any other arg also passes the type and the arg
		// back.
		if (arg == null)
			listener.onDataReady(dataModel);
		else
			listener.onDataReady(dataModel, type, arg);
	}

	@Override
	public void onCacheError(Exception e, Integer key, String url, String type, Object arg) {
		if (arg == null)
			listener.onDataError(e);
		else
			listener.onDataError(e, type, arg);
	}
}
