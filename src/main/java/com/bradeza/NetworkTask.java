/*
 * Loads a remote track's metadata on a background thread and delivers it to the listener on the
 * main thread, unless the task was cancelled.
 */
package com.bradeza;

import android.os.AsyncTask;

/**
 * Reads a remote file's tags from its URL.
 */
public final class NetworkTask extends AsyncTask<String, Void, TrackMetadata> implements MetadataSource {
	private MetadataListener listener;

	public NetworkTask(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackMetadata doInBackground(String... urls) {
		// Only the first URL is read, and null is passed where MetadataLoader takes its first
		// argument.
		return MetadataLoader.readMetadata(null, urls[0]);
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	@Override
	protected void onPostExecute(TrackMetadata metadata) {
		// Both checks are needed: the listener is dropped on cancel, and isCancelled() also covers
		// a cancel that comes after the background work has finished.
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded(metadata);
		}
	}
}
