package com.bradeza;

/**
 * TODO(issue 6).
 */
final class PlayCallback {
	final AudioCacheService service;
	final String path;
	final String filepath;

	PlayCallback(AudioCacheService service, String path, String filepath) {
		this.service = service;
		this.path = path;
		this.filepath = filepath;
	}
}
