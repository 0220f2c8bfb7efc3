/*
 * Thin layer over the player's static instance. Each call looks the instance up again, so it
 * follows a service that starts or stops, and it answers false, zero or null while none runs.
 */
package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.models.DataRow;

/**
 * Reaches the running media player; with none running it does nothing.
 */
public class MediaPlayerHelper {

	/**
	 * Works before the service exists, because the observer list is static and outlives any one
	 * player.
	 */
	public void registerObserver(MediaPlayerObserverAdapter observer) {
		MediaPlayerService.registerObserver(observer);
	}

	public void unRegisterObserver(MediaPlayerObserverAdapter observer) {
		MediaPlayerService.unRegisterObserver(observer);
	}

	public boolean isPlaying() {
		MediaPlayerService player = MediaPlayerService.get();
		return player != null && player.isPlaying();
	}

	public void togglePlay() {
		MediaPlayerService player = MediaPlayerService.get();
		if (player == null)
			return;
		// Playing pauses, paused resumes, and any other state, including LOADING and COMPLETED,
		// reloads the current item from the start.
		if (player.isPlaying())
			player.pause();
		else if (player.getPlayerState() == MediaPlayerStates.PAUSED)
			player.resume();
		else
			player.startStreaming();
	}

	public void playNextItem() {
		MediaPlayerService player = MediaPlayerService.get();
		if (player != null)
			player.playNextItem();
	}

	public void pause() {
		MediaPlayerService player = MediaPlayerService.get();
		if (player != null)
			player.pause();
	}

	/**
	 * Null while there is no player, or while its playlist is still empty.
	 */
	public DataRow getCurrentPlayingItem() {
		MediaPlayerService player = MediaPlayerService.get();
		return player == null ? null : player.getCurrentPlayingItem();
	}

	public int getPlaylistCount() {
		MediaPlayerService player = MediaPlayerService.get();
		return player == null ? 0 : player.getPlaylistCount();
	}
}
