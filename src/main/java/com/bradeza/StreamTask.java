/*
 * Reads a stream server's status page off the main thread, turns the reply into a StreamInfo and
 * hands it to the listener on the main thread. Every failure, whether a bad URL, a reply other
 * than 200 or a read error, ends in StreamInfo.empty() rather than an exception, and a cancelled
 * task never calls its listener.
 */
package com.bradeza;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream server's status line (/7.html on the stream's host and port).
 */
public final class StreamTask extends AsyncTask<String, Void, StreamInfo> implements MetadataSource {
	/**
	 * Used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT_MS = 5000;
	/**
	 * Caps the reply in chars and sizes the read buffer.
	 */
	private static final int MAX_REPLY = 1024;

	private StreamInfoListener listener;

	public StreamTask(StreamInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamInfo doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			// An absolute path replaces the given URL's path but keeps its scheme, host and port,
			// so a URL ending in :8000/live asks for :8000/7.html.
			connection = (HttpURLConnection) new URL(new URL(urls[0]), "/7.html").openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// SHOUTcast servers send the status page only to a browser; others get the stream.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return StreamInfo.empty();
			}
			StringBuilder reply = new StringBuilder();
			try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
				char[] buffer = new char[MAX_REPLY];
				int count;
				// Each read asks only for the room left, so the reply never passes 1024 chars:
				// after 1000 chars, at most 24 more are read.
				while (!isCancelled() && reply.length() < MAX_REPLY && (count = reader.read(buffer, 0, MAX_REPLY - reply.length())) != -1) {
					reply.append(buffer, 0, count);
				}
			}
			return StreamInfo.parse(reply.toString());
		} catch (IOException | RuntimeException e) {
			return StreamInfo.empty();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onCancelled() {
		// Clearing the listener means nothing is delivered to it afterwards.
		listener = null;
	}

	@Override
	protected void onPostExecute(StreamInfo info) {
		if (!isCancelled() && listener != null) {
			listener.onStreamInfo(info);
		}
	}
}
