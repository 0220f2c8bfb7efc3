/*
 * Gives AbstractDataRowModel its own type, constructed from a URL.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

public class LinksModel extends AbstractDataRowModel {
	public LinksModel(String url) throws Exception {
		super(url);
	}
}
