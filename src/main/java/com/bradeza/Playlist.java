package com.bradeza;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of AudioItems with a current index, a play order (sequential or shuffled) and a
 * repeat mode. Its bundled tracks live in the asset folder named after the playlist.
 */
public class Playlist {
	private static Random random = new Random();

	String name = "";
	String tag = "";
	PlaylistSource source = PlaylistSource.AUTOMATIC;
	final List<AudioItem> items = new ArrayList<AudioItem>();
	/** Play order: positions into items. Identity unless shuffled. */
	private final List<Integer> order = new ArrayList<Integer>();
	private int currentIndex = -1;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState playbackState = PlaybackState.Stopped;

	/**
	 * Whether the app ships a playlist for the playlist manager to expand and save.
	 */
	static boolean hasSavedPlaylist(Context context) {
		return context.getResources().getStringArray(R.array.Audio44801_track_files).length > 0;
	}

	/**
	 * Starts shuffles from a new random sequence.
	 */
	static void reset() {
		random = new Random();
	}

	void add(AudioItem item) {
		items.add(item);
		// A track added to a shuffled playlist takes a random place in the play order.
		order.add(playlistMode == PlaylistMode.SHUFFLE ? random.nextInt(order.size() + 1) : order.size(),
				items.size() - 1);
		if (currentIndex == -1) {
			currentIndex = 0;
		}
	}

	public int size() {
		return items.size();
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getSource(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		if (isValidIndex(index)) {
			currentIndex = index;
		}
	}

	public boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (AudioItem.isSame(items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOf(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The asset folder of the bundled tracks.
	 */
	public String getFolder() {
		return name;
	}

	/**
	 * The same playlist by name, whatever its tracks.
	 */
	public boolean matches(Playlist other) {
		return other != null && name.equals(other.name);
	}

	public boolean sameSourceAs(Playlist other) {
		return matches(other) && source == other.source;
	}

	/**
	 * The same playlist holding the same tracks in the same list order.
	 */
	public boolean isSame(Playlist other) {
		if (!matches(other) || other.size() != size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.isSame(items.get(i), other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	public boolean isIdentical(Playlist other) {
		return other == this;
	}

	/**
	 * Moves to the next item in play order. A track that ended repeats itself in ONE_TRACK
	 * mode; past the last item the playlist wraps only in ALL_TRACKS mode.
	 *
	 * @return False when there is no next item.
	 */
	public boolean next(SkipReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		if (reason == SkipReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK) {
			return true;
		}
		return step(1);
	}

	/**
	 * Moves to the previous item in play order, wrapping only in ALL_TRACKS mode.
	 */
	public boolean previous() {
		return !items.isEmpty() && step(-1);
	}

	private boolean step(int delta) {
		int position = order.indexOf(currentIndex) + delta;
		if (position < 0 || position >= order.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = (position + order.size()) % order.size();
		}
		currentIndex = order.get(position);
		return true;
	}

	/**
	 * Shuffles the play order; the current item comes first.
	 */
	public void shuffle() {
		Collections.shuffle(order, random);
		if (order.remove(Integer.valueOf(currentIndex))) {
			order.add(0, currentIndex);
		}
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	/**
	 * SEQUENTIAL puts the play order back to list order; turning SHUFFLE on shuffles it.
	 */
	public void setPlaylistMode(PlaylistMode playlistMode) {
		if (playlistMode == PlaylistMode.SEQUENTIAL) {
			Collections.sort(order);
		} else if (this.playlistMode != playlistMode) {
			shuffle();
		}
		this.playlistMode = playlistMode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlaybackState getPlaybackState() {
		return playbackState;
	}

	public void setPlaybackState(PlaybackState playbackState) {
		this.playbackState = playbackState;
	}
}
