/*
 * Fetches its feed when constructed and parses it as a plain row list.
 */
package com.zalralor.app_827.locations;

import com.zalralor.framework.AbstractDataRowModel;

public class LocationsModel extends AbstractDataRowModel {
	public LocationsModel(String url) throws Exception {
		super(url);
	}
}
