/*
 * Turns a playlist into JSON and back, keeping the name, the tag and each item's URI, title,
 * details, type, artist, album and year.
 */
package com.bradeza;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a playlist that Audio44801_PlaylistManager saved as JSON.
 */
final class PlaylistReader {
	Playlist read(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		TrackRow row = new TrackRow(this, (byte) 0);
		row.name = object.getString("name");
		// A missing tag reads as "", while a missing name or items array throws JSONException.
		row.id = object.optString("tag");
		JSONArray items = object.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject entry = items.getJSONObject(i);
			AudioItem item = new AudioItem(entry.getString("uri"), entry.optString("title"),
					entry.optString("details"), AudioType.valueOf(entry.getString("type")));
			item.artist = entry.optString("artist");
			item.album = entry.optString("album");
			item.year = entry.optString("year");
			row.items.add(item);
		}
		// The items are added in the saved order to a sequential playlist, so the first item
		// becomes current when the list is not empty.
		Playlist playlist = new PlaylistBuilder(null).setName(row.name).setTag(row.id).build();
		for (Object item : row.items) {
			playlist.add((AudioItem) item);
		}
		return playlist;
	}

	static String write(Playlist playlist) throws JSONException {
		JSONArray items = new JSONArray();
		for (AudioItem item : playlist.items) {
			// With org.json, a null value leaves its key out, so a null artist, album or year
			// reads back as "".
			items.put(new JSONObject().put("uri", item.uri).put("title", item.title)
					.put("details", item.details).put("type", item.type.name())
					.put("artist", item.artist).put("album", item.album).put("year", item.year));
		}
		return new JSONObject().put("name", playlist.name).put("tag", playlist.tag).put("items", items).toString();
	}
}
