/*
 * Fetches its feed when constructed and keeps the default row-list parsing.
 */
package com.zalralor.app_827.features;

import com.zalralor.framework.AbstractDataRowModel;

public class FeaturesModel extends AbstractDataRowModel {
	public FeaturesModel(String url) throws Exception {
		super(url);
	}
}
