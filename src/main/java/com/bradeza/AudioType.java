package com.bradeza;

/**
 * Kind of a playlist item: a bundled asset, a local file, a remote file or a live stream.
 */
public enum AudioType {
	ASSET, FILE, REMOTE, STREAM;

	public boolean isLive() {
		return this == STREAM;
	}

	public boolean isLocal() {
		return this == ASSET || this == FILE;
	}
}
