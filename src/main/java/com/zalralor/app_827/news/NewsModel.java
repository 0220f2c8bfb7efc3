/*
 * Adds nothing to AbstractDataRowModel; the url goes to super and exceptions propagate.
 */
package com.zalralor.app_827.news;

import com.zalralor.framework.AbstractDataRowModel;

public class NewsModel extends AbstractDataRowModel {
	public NewsModel(String url) throws Exception {
		super(url);
	}
}
