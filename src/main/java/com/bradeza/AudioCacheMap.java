/*
 * Setters create an item for an unseen URL before changing it, while getters fall back to a shared
 * empty item without storing it. Status and progress changes call the listener while the map's
 * lock is held. writeTo and readFrom carry only the items through Java serialization, so a map
 * read from a file keeps its own cache folder. A parcel carries both the folder and the items.
 */
package com.bradeza;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * The cache items by URL, with the folder their files go to. Travels in intents as a Parcelable
 * and is written to and read from a file in app storage.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap("");

	private final String cacheDir;
	private HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	private AudioCacheMap(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * An empty map whose files go to the app's cache folder.
	 */
	AudioCacheMap(Context context) {
		this(new File(context.getCacheDir(), "audiocache").getPath());
	}

	/**
	 * This is why any setter makes contains true for that URL, even one never seen before.
	 */
	private CacheItem item(String path) {
		CacheItem item = items.get(path);
		if (item == null) {
			item = new CacheItem();
			items.put(path, item);
		}
		return item;
	}

	private void changed(String path) {
		// Only called right after item(path), so the lookup is non-null; the listener runs inside
		// the caller's synchronized block.
		if (listener != null) listener.onStatusChange(path, items.get(path).status);
	}

	public synchronized CacheItem getItem(String path) {
		CacheItem item = items.get(path);
		// A missing URL gets the shared empty item, and contains stays false for it.
		return item != null ? item : CacheItem.empty();
	}

	public String getCacheDirPath() { return cacheDir; }

	public synchronized void setListener(CacheListener listener) { this.listener = listener; }

	public synchronized void setProgress(String path, int progress) {
		item(path).progress = progress;
		changed(path);
	}

	public synchronized void setProgressStatus(String path, int progress, CacheStatus status) {
		CacheItem item = item(path);
		item.progress = progress;
		item.status = status;
		changed(path);
	}

	public synchronized void setStatus(String path, CacheStatus status) {
		item(path).status = status;
		changed(path);
	}

	/**
	 * File path and cached flag change without calling the listener.
	 */
	public synchronized void setFilePath(String path, String filepath) { item(path).filePath = filepath; }

	public synchronized void setCached(String path, boolean cached) { item(path).cached = cached; }

	public synchronized boolean contains(String path) { return items.containsKey(path); }

	public synchronized boolean isCached(String path) { return getItem(path).cached; }

	public synchronized CacheStatus getStatus(String path) { return getItem(path).status; }

	public synchronized String getFilePath(String path) { return getItem(path).filePath; }

	public synchronized String getFileName(String path) { return new File(getFilePath(path)).getName(); }

	/**
	 * The file in the cache folder for a URL: named by the URL's MD5 digest, so each URL has its own.
	 */
	public String generatePath(String path) {
		// Not synchronized, since it reads only the final cacheDir.
		try {
			StringBuilder name = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(path.getBytes(StandardCharsets.UTF_8))) {
				// Each digest byte becomes two lowercase hex digits, so the 16 MD5 bytes make a
				// 32-character name; a byte of -1 prints as "ff".
				name.append(String.format("%02x", b));
			}
			return new File(cacheDir, name.toString()).getPath();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this wraps a checked exception that is not
			// expected.
			throw new IllegalStateException(e);
		}
	}

	synchronized void writeTo(OutputStream out) throws IOException {
		// Flushes but does not close the object stream, so the caller still owns and closes out.
		ObjectOutputStream objects = new ObjectOutputStream(out);
		objects.writeObject(items);
		objects.flush();
	}

	@SuppressWarnings("unchecked")
	synchronized void readFrom(InputStream in) throws IOException, ClassNotFoundException {
		// Replaces every item in the map, including any set before the read.
		items = (HashMap<String, CacheItem>) new ObjectInputStream(in).readObject();
	}

	public int describeContents() { return 0; }

	public synchronized void writeToParcel(Parcel out, int flags) {
		// The folder is written before the items, and createFromParcel reads them back in the same
		// order.
		out.writeString(cacheDir);
		out.writeSerializable(items);
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@SuppressWarnings("unchecked")
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap(in.readString());
			map.items = (HashMap<String, CacheItem>) in.readSerializable();
			return map;
		}
		public AudioCacheMap[] newArray(int size) { return new AudioCacheMap[size]; }
	};
}
