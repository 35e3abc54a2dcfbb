/*
 * Collects the name, source, tag and modes on one Playlist instance and returns that same instance
 * from build.
 */
package com.bradeza;

import android.content.Context;

/**
 * Builds an empty Playlist; Audio44801_PlaylistManager fills in its tracks.
 */
public class PlaylistBuilder {
	private final Playlist playlist = new Playlist();

	/**
	 * The context is ignored, so null is accepted here.
	 */
	public PlaylistBuilder(Context context) {
	}

	public PlaylistBuilder setContext(Context context) {
		return this;
	}

	public PlaylistBuilder setName(String name) {
		playlist.name = name;
		return this;
	}

	public PlaylistBuilder setSource(PlaylistSource source) {
		playlist.source = source;
		return this;
	}

	public PlaylistBuilder setMode(PlaylistMode mode) {
		// Goes through setPlaylistMode, so SHUFFLE on the still-empty list shuffles nothing;
		// tracks added later each take a random place in the play order.
		playlist.setPlaylistMode(mode);
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		playlist.setRepeatMode(repeatMode);
		return this;
	}

	public PlaylistBuilder setTag(String tag) {
		playlist.tag = tag;
		return this;
	}

	/**
	 * Each call returns the same object, so setters called after build still change it.
	 */
	public Playlist build() {
		return playlist;
	}
}
