package com.bradeza;

/**
 * TODO(issue 6).
 */
final class NetworkUtils {
	static boolean isAvailable() {
		return true;
	}
}
