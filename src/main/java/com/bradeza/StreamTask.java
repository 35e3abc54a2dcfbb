package com.bradeza;

import android.os.AsyncTask;

/**
 * Fetches a live stream server's status. TODO(issue 4).
 */
public final class StreamTask extends AsyncTask<String, Void, StreamInfo> implements MetadataSource {
	private StreamInfoListener listener;

	public StreamTask(StreamInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamInfo doInBackground(String... urls) {
		return StreamInfo.empty();
	}
}
