/*
 * Passes the url straight to AbstractDataRowModel's constructor, letting any exception propagate.
 */
package com.zalralor.app_827.photos;

import com.zalralor.framework.AbstractDataRowModel;

public class PhotosModel extends AbstractDataRowModel {
	public PhotosModel(String url) throws Exception {
		super(url);
	}
}
