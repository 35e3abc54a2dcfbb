package com.bradeza;

/**
 * Playback state of AudioService, broadcast by name in STATE_CHANGED.
 */
public enum PlaybackState {
	Preparing, Playing, Paused, Stopped
}
