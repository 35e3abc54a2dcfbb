package com.bradeza;

/**
 * TODO(issue 6).
 */
final class ServiceCacheListener implements CacheListener {
	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}
}
