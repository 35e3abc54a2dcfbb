/*
 * Play order of a playlist: list order or shuffled order.
 */
package com.bradeza;

public enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
