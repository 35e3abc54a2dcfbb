package com.bradeza;

/**
 * Relays the service map's changes as the service's STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheListener {
	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChange(String path, CacheStatus status) {
		service.broadcastStatusChange(path, status);
	}
}
