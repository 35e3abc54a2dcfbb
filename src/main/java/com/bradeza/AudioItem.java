package com.bradeza;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The URI is a file name in the playlist's asset folder, a file path or
 * an http URL; it is also the item's key in the cache.
 */
public class AudioItem implements Parcelable {
	private static final AudioItem EMPTY = new AudioItem("", "", "", AudioType.ASSET);

	String uri;
	String title;
	String details;
	AudioType type;
	String artist = "";
	String album = "";
	String year = "";

	public AudioItem(String uri, String title, String details, AudioType type) {
		this.uri = uri;
		this.title = title;
		this.details = details;
		this.type = type;
	}

	public static AudioItem empty() {
		return EMPTY;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The item's description.
	 */
	public String getDetails() {
		return details;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public AudioType getType() {
		return type;
	}

	public boolean isAsset() {
		return type == AudioType.ASSET;
	}

	public boolean isRemote() {
		return !type.isLocal();
	}

	/**
	 * Only remote files can be downloaded to the cache; live streams cannot.
	 */
	public boolean isDownloadable() {
		return type == AudioType.REMOTE;
	}

	public boolean isCacheable() {
		return isDownloadable();
	}

	public boolean isSameAs(AudioItem other) {
		return isSame(this, other);
	}

	static boolean isSame(AudioItem a, AudioItem b) {
		return a != null && b != null && a.type == b.type && a.uri.equals(b.uri);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(details);
		out.writeString(type.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
					AudioType.valueOf(in.readString()));
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
