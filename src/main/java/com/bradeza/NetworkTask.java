package com.bradeza;

import android.os.AsyncTask;

/**
 * Reads a remote file's tags. TODO(issue 4).
 */
public final class NetworkTask extends AsyncTask<String, Void, TrackMetadata> implements MetadataSource {
	private MetadataListener listener;

	public NetworkTask(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackMetadata doInBackground(String... urls) {
		return TrackMetadata.empty();
	}
}
