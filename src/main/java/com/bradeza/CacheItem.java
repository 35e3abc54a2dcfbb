package com.bradeza;

import java.io.Serializable;

/**
 * The cache state of one item: whether its file is cached, its status, its download progress and
 * the path of its file.
 */
public class CacheItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final CacheItem EMPTY = new CacheItem();
	boolean cached;
	CacheStatus status = CacheStatus.NONE;
	int progress;
	String filePath = "";

	static CacheItem empty() { return EMPTY; }
	public boolean isCached() { return cached; }
	public CacheStatus getStatus() { return status; }
}
