/*
 * Adds nothing to AbstractDataRowModel; the url goes to super and exceptions propagate.
 */
package com.zalralor.app_827.user;

import com.zalralor.framework.AbstractDataRowModel;

public class FriendsModel extends AbstractDataRowModel {
	public FriendsModel(String url) throws Exception {
		super(url);
	}
}
