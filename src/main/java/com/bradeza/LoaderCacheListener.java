package com.bradeza;

/**
 * TODO(issue 6).
 */
final class LoaderCacheListener implements CacheListener {
	final AudioCacheService.AudioCacheLoaderReceiver receiver;

	LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}
}
