package com.obrevik.babystory.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Playlist implements Serializable {
	private static final long serialVersionUID = 1L;
	// Variables.
	private List<MediaEntity> playlist;

	/**
	 * Represents a media play list. Provide methods to manage the play list.
	 */
	public Playlist() {
		playlist = new ArrayList<MediaEntity>();
	}

	/**
	 * Copies the elements into a new list, so later changes to medias do not affect this playlist.
	 */
	public Playlist(List<MediaEntity> medias) {
		playlist = new ArrayList<MediaEntity>();
		for (MediaEntity media : medias) {
			addPlayMedia(media);
		}
	}

	/**
	 * This method provide functions to add media into play list.
	 * 
	 * @param track
	 */
	public void addPlayMedia(MediaEntity track) {
		this.playlist.add(track);
	}

	/**
	 * This method provide functions to add media list into play list.
	 * 
	 * @param medias
	 */
	public void addPlayMediaList(List<MediaEntity> medias) {
		this.playlist.addAll(medias);
	}

	/**
	 * This method is used for get track list.
	 * 
	 * @return List<MediaEntity> List for track.
	 * */
	public List<MediaEntity> getAllTracks() {
		// Returns the live list. Edits through it change the playlist without adjusting the
		// selected index.
		return this.playlist;
	}

	private int index = -1;

	/**
	 * This method is used for get selected index.
	 * 
	 * @return int Selected index.
	 * */
	public int getSelectedIndex() {
		// A value of -1 means nothing is selected. A non-empty list with no selection reports 0,
		// so callers get a usable index.
		if (isEmpty()) {
			index = -1;
		}
		if (this.index == -1 && !isEmpty()) {
			this.index = 0;
		}
		return this.index;
	}

	/**
	 * This method is used for get selected track.
	 * 
	 * @return Track Selected track.
	 * */
	public MediaEntity getSelectedTrack() {
		MediaEntity item = null;
		if (!isEmpty()) {
			item = this.playlist.get(getSelectedIndex());
		}
		return item;
	}

	/**
	 * This method returns track at specified index.
	 * 
	 * @param index
	 *            Index
	 * @return track
	 * */
	public MediaEntity getTrack(int index) {
		return this.playlist.get(index);
	}

	/**
	 * This method check the playlist has content or not.
	 * 
	 * @return boolean True if empty, false others.
	 * */
	public boolean isEmpty() {
		return this.playlist.size() == 0;
	}

	/**
	 * Check if loop play or not.
	 * 
	 * @return
	 */
	public boolean isLoopPlay() {
		return loopPlay;
	}

	/**
	 * Check if it is random play.
	 * 
	 * @return
	 */
	public boolean isRandomPlay() {
		return randomPlay;
	}

	/**
	 * This method is used for remove media from playlist.
	 * 
	 * @param idx
	 *            Index to remove.
	 * */
	public void remove(int idx) {
		// Out-of-range indexes are ignored. Removing at or before the selection shifts it down
		// one: with index 3, removing 1 gives index 2.
		if (this.playlist != null && idx < this.playlist.size() && idx >= 0) {
			if (this.index >= idx) {
				this.index--;
			}
			this.playlist.remove(idx);
		}
	}

	private boolean loopPlay = false;
	private boolean randomPlay = false;

	/**
	 * This method is used for select media with specified index.
	 * 
	 * @param position
	 *            Position.
	 * */
	public void select(int position) {
		// Out-of-range positions leave the selection unchanged.
		if (!isEmpty() && position >= 0 && position < this.playlist.size()) {
			this.index = position;
		}
	}

	/**
	 * This method provide functions to select next track.
	 */
	public void selectNext() {
		if (!isEmpty()) {
			if (!isRandomPlay()) {
				index++;
				if (isLoopPlay()) {
					// With loop play, the index wraps: in 3 tracks, index 2 moves to 0.
					index = index % this.playlist.size();
				}
			} else {
				Random r = new Random();
				int num = 0;
				// Pick a random track other than the current one
				if (this.size() > 1) {
					for (;;) {
						num = r.nextInt(this.size());
						if (num != index) {
							break;
						}
					}
				}
				index = num;
			}
		}
	}

	/**
	 * Select the media if it is already in the playlist, otherwise add it and
	 * select it.
	 * 
	 * @param media
	 */
	public void selectOrAdd(MediaEntity media) {
		for (int i = 0; i < playlist.size(); i++) {
			// Matches by id only, so a different object with the same id selects the existing
			// entry.
			if (playlist.get(i).id == media.id) {
				select(i);
				return;
			}
		}
		addPlayMedia(media);
		select(playlist.size() - 1);
	}

	/**
	 * This method provide functions to select previous track.
	 */
	public void selectPrev() {
		if (!isEmpty()) {
			index--;
			// Wraps from the first track to the last whatever the loop setting.
			if (index < 0) {
				index = playlist.size() - 1;
			}
		}
	}

	/**
	 * Set loop play or not.
	 * 
	 * @param enable
	 */
	public void setLoopPlay(boolean enable) {
		loopPlay = enable;
	}

	/**
	 * Set Random play status.
	 * 
	 * @param enable
	 *            boolean
	 * */
	public void setRandomPlay(boolean enable) {
		this.randomPlay = enable;
	}

	/**
	 * Get the playlist count.
	 * 
	 * @return
	 */
	public int size() {
		return this.playlist == null ? 0 : this.playlist.size();
	}
}
