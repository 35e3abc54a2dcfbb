package com.bradeza;

/**
 * TODO(issue 6).
 */
public class CacheItem {
	private static final CacheItem EMPTY = new CacheItem();
	boolean cached;
	CacheStatus status = CacheStatus.NONE;

	static CacheItem empty() { return EMPTY; }
	public boolean isCached() { return cached; }
	public CacheStatus getStatus() { return status; }
}
