package com.bradeza;

/**
 * Updates the cache map once a cached file is deleted and broadcasts DELETED, or ERROR for a file
 * that could not be deleted.
 */
final class DeleteCallback {
	final AudioCacheService service;
	final String path;
	final String filepath;

	DeleteCallback(AudioCacheService service, String path, String filepath) {
		this.service = service;
		this.path = path;
		this.filepath = filepath;
	}

	void onFileDeleted(boolean deleted) {
		if (deleted) {
			service.setCached(path, false);
			service.setStatus(path, CacheStatus.READY);
			service.broadcastDeleted(path, filepath);
		} else {
			service.broadcastErrorFile(path);
		}
	}
}
