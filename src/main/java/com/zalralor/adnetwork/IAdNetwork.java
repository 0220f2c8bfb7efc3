/*
 * A screen requests an ad, then pauses, resumes and destroys the network along with its own
 * lifecycle.
 */
package com.zalralor.adnetwork;

/**
 * An ad network as a screen drives it.
 */
public interface IAdNetwork {
	void requestAd();

	void pause();

	void resume();

	void destroy();
}
