/*
 * Collects six tags, each defaulting to "", through chained setters that turn null into "".
 * build() copies the current values into a new TrackMetadata, so the builder can be changed and
 * built again without touching what it built before.
 */
package com.bradeza;

/**
 * Builds TrackMetadata; a tag that is not set or null is empty.
 */
public final class TrackMetadataBuilder {
	private String title = "";
	private String artist = "";
	private String album = "";
	private String year = "";
	private String duration = "";
	private String genre = "";

	/**
	 * Keeps every field non-null, so a built TrackMetadata never holds null.
	 */
	private static String orEmpty(String value) {
		return value != null ? value : "";
	}

	public TrackMetadataBuilder title(String title) {
		this.title = orEmpty(title);
		return this;
	}

	public TrackMetadataBuilder artist(String artist) {
		this.artist = orEmpty(artist);
		return this;
	}

	public TrackMetadataBuilder album(String album) {
		this.album = orEmpty(album);
		return this;
	}

	public TrackMetadataBuilder year(String year) {
		this.year = orEmpty(year);
		return this;
	}

	public TrackMetadataBuilder duration(String duration) {
		this.duration = orEmpty(duration);
		return this;
	}

	public TrackMetadataBuilder genre(String genre) {
		this.genre = orEmpty(genre);
		return this;
	}

	/**
	 * Each call makes a new object from the values set so far.
	 */
	public TrackMetadata build() {
		return new TrackMetadata(title, artist, album, year, duration, genre);
	}
}
