/*
 * Only a named AbstractDataRowModel type, built from one URL.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

public class SearchModel extends AbstractDataRowModel {
	public SearchModel(String url) throws Exception {
		super(url);
	}
}
