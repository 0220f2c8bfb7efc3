/*
 * Fetches its feed when constructed and keeps the default row-list parsing.
 */
package com.zalralor.app_827.menus;

import com.zalralor.framework.AbstractDataRowModel;

public class MenusItemModel extends AbstractDataRowModel {
	public MenusItemModel(String url) throws Exception {
		super(url);
	}
}
