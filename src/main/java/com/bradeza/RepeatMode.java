/*
 * Repeat modes: none, the current track, or the whole playlist.
 */
package com.bradeza;

public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
