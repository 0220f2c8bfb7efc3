/*
 * Fetches its feed when constructed and parses it as a plain row list.
 */
package com.zalralor.app_827.geofencing;

import com.zalralor.framework.AbstractDataRowModel;

public class GeoFencingModel extends AbstractDataRowModel {
	public GeoFencingModel(String url) throws Exception {
		super(url);
	}
}
