/*
 * Player types; STREAM is the only one and the saved default.
 */
package com.bradeza;

public enum PlayerType {
	STREAM
}
