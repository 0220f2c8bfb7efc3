/*
 * Hands the url to AbstractDataRowModel; exceptions from super reach the caller unchanged.
 */
package com.zalralor.app_827.sports;

import com.zalralor.framework.AbstractDataRowModel;

public class AthleteModel extends AbstractDataRowModel {
	public AthleteModel(String url) throws Exception {
		super(url);
	}
}
