/*
 * Fetches its feed when constructed and keeps the default row-list parsing.
 */
package com.zalralor.app_827.items;

import com.zalralor.framework.AbstractDataRowModel;

public class ItemsModel extends AbstractDataRowModel {
	public ItemsModel(String url) throws Exception {
		super(url);
	}
}
