/*
 * Thin AbstractDataRowModel subclass; its constructor forwards the url and propagates exceptions.
 */
package com.zalralor.app_827.photos;

import com.zalralor.framework.AbstractDataRowModel;

public class PhotocardsModel extends AbstractDataRowModel {
	public PhotocardsModel(String url) throws Exception {
		super(url);
	}
}
