/*
 * Fetches its feed when constructed and parses the JSON array into a row list.
 */
package com.zalralor.app_827.interactivemap;

import com.zalralor.framework.AbstractDataRowModel;

public class InteractiveMapModel extends AbstractDataRowModel {
	public InteractiveMapModel(String url) throws Exception {
		super(url);
	}
}
