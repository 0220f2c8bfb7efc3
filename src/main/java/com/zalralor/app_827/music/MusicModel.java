/*
 * Subclass of AbstractDataRowModel that hands its url to super and propagates any exception.
 */
package com.zalralor.app_827.music;

import com.zalralor.framework.AbstractDataRowModel;

public class MusicModel extends AbstractDataRowModel {
	public MusicModel(String url) throws Exception {
		super(url);
	}
}
