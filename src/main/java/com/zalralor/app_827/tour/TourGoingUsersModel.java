/*
 * Forwards its url to AbstractDataRowModel's constructor; any exception propagates to the caller.
 */
package com.zalralor.app_827.tour;

import com.zalralor.framework.AbstractDataRowModel;

public class TourGoingUsersModel extends AbstractDataRowModel {
	public TourGoingUsersModel(String url) throws Exception {
		super(url);
	}
}
