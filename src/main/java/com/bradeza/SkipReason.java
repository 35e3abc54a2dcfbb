package com.bradeza;

/**
 * Why the playlist moves on: a user's request, or the end of the current track.
 */
public enum SkipReason {
	MANUAL, COMPLETED
}
