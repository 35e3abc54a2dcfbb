package com.bradeza;

/**
 * Relays a loaded map's changes as the service's STATUS_CHANGE broadcast.
 */
final class LoaderCacheListener implements CacheListener {
	final AudioCacheService.AudioCacheLoaderReceiver receiver;

	LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChange(String path, CacheStatus status) {
		receiver.service.broadcastStatusChange(path, status);
	}
}
