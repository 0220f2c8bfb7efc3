/*
 * Forwards its url to AbstractDataRowModel's constructor, letting any exception propagate.
 */
package com.zalralor.app_827.videos;

import com.zalralor.framework.AbstractDataRowModel;

public class UstreamModel extends AbstractDataRowModel {
	public UstreamModel(String url) throws Exception {
		super(url);
	}
}
