package com.bradeza;

/**
 * Offline mode: when enabled, queued cacheable items are sent to download again.
 */
final class DownloadPolicy {
	static boolean enabled;

	static boolean isEnabled() {
		return enabled;
	}
}
