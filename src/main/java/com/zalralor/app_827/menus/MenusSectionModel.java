/*
 * Fetches its feed when constructed and keeps the default row-list parsing.
 */
package com.zalralor.app_827.menus;

import com.zalralor.framework.AbstractDataRowModel;

public class MenusSectionModel extends AbstractDataRowModel {
	public MenusSectionModel(String url) throws Exception {
		super(url);
	}
}
