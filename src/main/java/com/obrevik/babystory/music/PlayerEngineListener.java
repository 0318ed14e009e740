package com.obrevik.babystory.music;

import com.obrevik.babystory.model.MediaEntity;

/**
 * Callbacks of the player engine, called on the main thread.
 */
public interface PlayerEngineListener {
	public void onTrackChanged(MediaEntity mediaEntity);

	public boolean onTrackStart();

	public void onTrackStop();

	public void onTrackProgress(int secondsPlayed, int duration);

	public void onTrackPause();

	public void onTrackBuffering(int percent);

	public void onTrackStreamError(int messageId);
}
