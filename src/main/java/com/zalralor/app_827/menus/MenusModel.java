/*
 * Fetches its feed when constructed and parses it as a plain row list.
 */
package com.zalralor.app_827.menus;

import com.zalralor.framework.AbstractDataRowModel;

public class MenusModel extends AbstractDataRowModel {
	public MenusModel(String url) throws Exception {
		super(url);
	}
}
