/*
 * AbstractDataRowModel subclass; the constructor only passes the url on and propagates exceptions.
 */
package com.zalralor.app_827.videos;

import com.zalralor.framework.AbstractDataRowModel;

public class VideosModel extends AbstractDataRowModel {
	public VideosModel(String url) throws Exception {
		super(url);
	}
}
