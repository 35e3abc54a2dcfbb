package com.bradeza;

/**
 * State of Audio44801_PlaylistManager; the ERROR_ constants travel in its ERROR broadcast.
 */
public enum PlaylistStatus {
	IDLE, LOADED, NOT_LOADED, EXPANDING, EXPANDED, SAVING, SAVED, ERROR_SAVING, ERROR_LOADING, ERROR_EXPANDING
}
