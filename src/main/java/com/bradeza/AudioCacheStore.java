/*
 * Every lookup and change is keyed by an item's URL string. AudioCacheMap implements these
 * operations: setters create missing items, getters fall back to an empty item, and generatePath
 * turns the URL into a file path.
 */
package com.bradeza;

/**
 * The cache map's operations, keyed by an item's URL.
 */
public interface AudioCacheStore {
	CacheItem getItem(String path);
	String getCacheDirPath();
	void setListener(CacheListener listener);
	void setProgress(String path, int progress);
	void setProgressStatus(String path, int progress, CacheStatus status);
	void setStatus(String path, CacheStatus status);
	void setFilePath(String path, String filepath);
	void setCached(String path, boolean cached);
	boolean contains(String path);
	boolean isCached(String path);
	CacheStatus getStatus(String path);
	String getFilePath(String path);
	String getFileName(String path);
	String generatePath(String path);
}
