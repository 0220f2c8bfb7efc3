/*
 * Fetches its feed when constructed and parses it as a plain JSON row list.
 */
package com.zalralor.app_827.attendees;

import com.zalralor.framework.AbstractDataRowModel;

public class AttendeesModel extends AbstractDataRowModel {
	public AttendeesModel(String url) throws Exception {
		super(url);
	}
}
