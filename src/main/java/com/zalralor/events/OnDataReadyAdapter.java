/*
 * A listener whose every callback is empty, so a caller overrides only the ones it needs. The
 * media player does this for its playlist fetch.
 */
package com.zalralor.events;

public class OnDataReadyAdapter implements OnDataReadyListener {
	@Override
	public void onDataReady(Object dataModel) {}

	@Override
	public void onDataReady(Object dataModel, String type) {}

	@Override
	public void onDataReady(Object dataModel, String type, Object arg) {}

	@Override
	public void onDataError(Exception e) {}

	@Override
	public void onDataError(Exception e, String type) {}

	@Override
	public void onDataError(Exception e, String type, Object arg) {}
}
