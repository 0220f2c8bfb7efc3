/*
 * Subclass of AbstractDataRowModel adding no behaviour; the url is handed to super.
 */
package com.zalralor.app_827.tour;

import com.zalralor.framework.AbstractDataRowModel;

public class TourDetailModel extends AbstractDataRowModel {
	public TourDetailModel(String url) throws Exception {
		super(url);
	}
}
