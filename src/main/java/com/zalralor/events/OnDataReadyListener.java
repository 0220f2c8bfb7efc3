/*
 * Each callback comes in three forms: bare, with the fetch type, and with the type plus the
 * caller's extra argument. DataAccess calls only the bare and three-argument forms.
 */
package com.zalralor.events;

/**
 * Receives a fetched data model, or the error that stopped it.
 */
public interface OnDataReadyListener {
	void onDataReady(Object dataModel);

	void onDataReady(Object dataModel, String type);

	void onDataReady(Object dataModel, String type, Object arg);

	void onDataError(Exception e);

	void onDataError(Exception e, String type);

	void onDataError(Exception e, String type, Object arg);
}
