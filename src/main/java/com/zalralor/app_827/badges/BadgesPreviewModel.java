/*
 * Fetches its feed when constructed and parses it as a plain row list.
 */
package com.zalralor.app_827.badges;

import com.zalralor.framework.AbstractDataRowModel;

public class BadgesPreviewModel extends AbstractDataRowModel {
	public BadgesPreviewModel(String url) throws Exception {
		super(url);
	}
}
