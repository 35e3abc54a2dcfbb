/*
 * Draws each playlist row from the Playlist and the activity's bound services. The audio service
 * supplies the current row's playback state, and the cache service supplies each downloadable
 * item's cache tag. setPlaylist swaps the list and redraws it.
 */
package com.bradeza;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the playlist: the title, then the description with the current row's playback state
 * and the item's cache state.
 */
final class PlaylistAdapter extends BaseAdapter {
	private final Audio44801 activity;
	private Playlist playlist;

	PlaylistAdapter(Audio44801 activity, Playlist playlist) {
		this.activity = activity;
		this.playlist = playlist;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist shows no rows, so getView is never reached without a playlist.
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Recycled row views are reused; only the two texts are reset.
			view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		AudioItem item = playlist.getItem(position);
		String state = "";
		if (playlist.isCurrentIndex(position)) {
			// The live state is shown only while playback is active; otherwise the current row
			// counts as stopped.
			PlaybackState playbackState = activity.isPlaybackActive()
					? activity.audioService.getPlaybackState() : PlaybackState.Stopped;
			// A stopped current row reads "[current] ", a playing one "[Playing] ".
			state = playbackState == PlaybackState.Stopped ? "[current] " : "[" + playbackState.name() + "] ";
		}
		// Cache tags appear only for downloadable items, and only while the cache service is
		// bound.
		if (activity.cacheService != null && item.isDownloadable()) {
			CacheStatus cacheStatus = activity.cacheService.getStatus(item.getUri());
			// Cached wins over any status; NONE adds no tag, and any other status shows its name,
			// such as "[DOWNLOADING] ".
			state += activity.cacheService.isCached(item.getUri()) ? "[cached] "
					: cacheStatus != CacheStatus.NONE ? "[" + cacheStatus.name() + "] " : "";
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
		((TextView) view.findViewById(android.R.id.text2)).setText(state + item.getDetails());
		return view;
	}
}
