package com.bradeza;

/**
 * Where a playlist comes from. The fixed playlist is built automatically from resources.
 */
public enum PlaylistSource {
	AUTOMATIC
}
