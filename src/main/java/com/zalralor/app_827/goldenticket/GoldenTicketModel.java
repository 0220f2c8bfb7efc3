/*
 * Fetches its feed when constructed and parses the JSON array into a row list.
 */
package com.zalralor.app_827.goldenticket;

import com.zalralor.framework.AbstractDataRowModel;

public class GoldenTicketModel extends AbstractDataRowModel {
	public GoldenTicketModel(String url) throws Exception {
		super(url);
	}
}
