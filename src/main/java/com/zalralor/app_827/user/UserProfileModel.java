/*
 * Passes the url to AbstractDataRowModel's constructor; failures there reach the caller unchanged.
 */
package com.zalralor.app_827.user;

import com.zalralor.framework.AbstractDataRowModel;

public class UserProfileModel extends AbstractDataRowModel {
	public UserProfileModel(String url) throws Exception {
		super(url);
	}
}
