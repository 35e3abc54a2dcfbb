package com.bradeza;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * TODO(issue 6).
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	public CacheItem getItem(String path) { return CacheItem.empty(); }
	public String getCacheDirPath() { return ""; }
	public void setListener(CacheListener listener) { }
	public void setProgress(String path, int progress) { }
	public void setProgressStatus(String path, int progress, CacheStatus status) { }
	public void setStatus(String path, CacheStatus status) { }
	public void setFilePath(String path, String filepath) { }
	public void setCached(String path, boolean cached) { }
	public boolean contains(String path) { return false; }
	public boolean isCached(String path) { return false; }
	public CacheStatus getStatus(String path) { return CacheStatus.NONE; }
	public String getFilePath(String path) { return ""; }
	public String getFileName(String path) { return ""; }
	public String generatePath(String path) { return ""; }
	public int describeContents() { return 0; }
	public void writeToParcel(Parcel out, int flags) { }
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		public AudioCacheMap createFromParcel(Parcel in) { return new AudioCacheMap(); }
		public AudioCacheMap[] newArray(int size) { return new AudioCacheMap[size]; }
	};
}
