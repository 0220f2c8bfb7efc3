/*
 * Thin AbstractDataRowModel subclass; construction only forwards the url string to super.
 */
package com.zalralor.app_827.videos;

import com.zalralor.framework.AbstractDataRowModel;

public class LivestreamModel extends AbstractDataRowModel {
	public LivestreamModel(String url) throws Exception {
		super(url);
	}
}
