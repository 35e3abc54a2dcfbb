package com.bradeza;

/**
 * Told by the cache map when an item's status or progress changes.
 */
public interface CacheListener {
	void onStatusChange(String path, CacheStatus status);
}
