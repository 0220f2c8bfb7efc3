package com.zalralor.session;

/**
 * One screen's analytics session: the feed it shows and when it started and ended.
 */
public class Session {
	final String url;
	final Class<?> screen;
	final long start = System.currentTimeMillis();
	long end;

	Session(String url, Class<?> screen) {
		this.url = url;
		this.screen = screen;
	}
}
