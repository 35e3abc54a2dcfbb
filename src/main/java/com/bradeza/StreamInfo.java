package com.bradeza;

/**
 * Status of a live stream's server. TODO(issue 4): parse the server's status line.
 */
public final class StreamInfo {
	private static final StreamInfo EMPTY = new StreamInfo();

	int currentListeners;
	int status;
	int peakListeners;
	int maxListeners;
	int uniqueListeners;
	int bitrate;
	String songTitle = "";

	static StreamInfo empty() {
		return EMPTY;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getStatus() {
		return status;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	public String getSongTitle() {
		return songTitle;
	}
}
