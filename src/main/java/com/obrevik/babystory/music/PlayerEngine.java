package com.obrevik.babystory.music;

import com.obrevik.babystory.model.Playlist;

/**
 * Player engine: StoryApplication's IntentPlayerEngine forwards to the one that PlayerService makes.
 */
public interface PlayerEngine {
	public int getCurrSeconds();

	public Playlist getPlaylist();

	public int getProxyPort();

	public StreamProxy getProxyServer();

	public boolean isPlaying();

	public boolean isPlayingLocal();

	public void next();

	public void openPlaylist(Playlist list);

	public void pause();

	public void play();

	public void prev();

	public void seekTo(int seconds);

	public void setListener(PlayerEngineListener listener);

	public void setProxyServer(StreamProxy proxy);

	public void skipTo(int index);

	public void stop();

	public boolean useProxy();
}
