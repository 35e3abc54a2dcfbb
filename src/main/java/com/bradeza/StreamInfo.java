package com.bradeza;

/**
 * Status of a live stream's server, read from its SHOUTcast status line (/7.html).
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

	/**
	 * Parses a status reply: tags stripped, it reads
	 * CURRENTLISTENERS,STATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE
	 * (the title may hold commas). Anything else gives empty().
	 */
	static StreamInfo parse(String reply) {
		String[] parts = reply == null ? new String[0] : reply.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (parts.length < 7) {
			return EMPTY;
		}
		int[] numbers = new int[6];
		try {
			for (int i = 0; i < numbers.length; i++) {
				numbers[i] = Integer.parseInt(parts[i].trim());
			}
		} catch (NumberFormatException e) {
			return EMPTY;
		}
		StreamInfo info = new StreamInfo();
		info.currentListeners = numbers[0];
		info.status = numbers[1];
		info.peakListeners = numbers[2];
		info.maxListeners = numbers[3];
		info.uniqueListeners = numbers[4];
		info.bitrate = numbers[5];
		info.songTitle = parts[6].trim();
		return info;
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
