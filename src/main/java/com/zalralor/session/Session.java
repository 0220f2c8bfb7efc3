/*
 * Records a screen class and its creation time, which SessionTracker later subtracts from now.
 */
package com.zalralor.session;

/**
 * One screen's analytics session: the screen and when it started.
 */
public class Session {
	final Class<?> screen;
	final long start = System.currentTimeMillis();

	Session(Class<?> screen) {
		this.screen = screen;
	}
}
