package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * Told by the media player of its state, progress and network changes; override what is needed.
 */
public class MediaPlayerObserverAdapter {
	public void handleStateChanged(MediaPlayerStates playState) {}

	public void handleProgressChanged(int percent, String elapsed) {}

	public void handleNetworkStateChanged(boolean networkUp) {}
}
