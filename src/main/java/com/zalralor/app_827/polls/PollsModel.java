/*
 * AbstractDataRowModel subclass whose constructor only forwards the url string to super.
 */
package com.zalralor.app_827.polls;

import com.zalralor.framework.AbstractDataRowModel;

public class PollsModel extends AbstractDataRowModel {
	public PollsModel(String url) throws Exception {
		super(url);
	}
}
