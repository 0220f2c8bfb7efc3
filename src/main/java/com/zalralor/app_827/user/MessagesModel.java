/*
 * AbstractDataRowModel subclass whose constructor forwards the url and propagates any exception.
 */
package com.zalralor.app_827.user;

import com.zalralor.framework.AbstractDataRowModel;

public class MessagesModel extends AbstractDataRowModel {
	public MessagesModel(String url) throws Exception {
		super(url);
	}
}
