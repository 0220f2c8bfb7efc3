/*
 * Fetches its feed when constructed and keeps the default row-list parsing.
 */
package com.zalralor.app_827.home;

import com.zalralor.framework.AbstractDataRowModel;

public class HomeModel extends AbstractDataRowModel {
	public HomeModel(String url) throws Exception {
		super(url);
	}
}
