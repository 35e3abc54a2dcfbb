/*
 * Applies the playlist manager's broadcasts to Audio44801. LOADED and EXPANDED both take the
 * playlist the manager holds statically, stamp it with the saved repeat and shuffle modes, sync it
 * with the service and show it; LOADED also saves it and refreshes the seek bar and blink, while
 * EXPANDED hides the refresh spinner. NOT_LOADED falls back to expanding, and an ERROR_EXPANDING
 * status hides the spinner.
 */
package com.bradeza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio44801 activity;

	public PlaylistManagerReceiver(Audio44801 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.bradeza.Audio44801.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced: true when the service's playlist isSame as
			// the old one or the service has none, false without a service.
			boolean sameAsService = activity.audioService != null 
										? activity.audioService.getPlaylist() != null ? 
												activity.audioService.getPlaylist().isSame(activity.playlist) : 
													true 
										: 
											false;
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio44801_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncWithService(activity.playlist);
				
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIcons();

				// The loaded playlist is written back right away through the manager.
				activity.savePlaylist();
				if (sameAsService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				
				// Blink the current time if playback is paused.
				if (activity.audioService != null 
						&& activity.isPlaybackActive()) {
					// A paused service shows the blinking time at once.
					if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
						activity.startProgressTicker();
					}
				}
			}
		} else if ("com.bradeza.Audio44801.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.bradeza.Audio44801.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean sameAsService = activity.audioService != null 
										? activity.audioService.getPlaylist() != null ? 
												activity.audioService.getPlaylist().isSame(activity.playlist) : 
													true 
										: 
											false;
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio44801_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncWithService(activity.playlist);

				activity.updateListAdapter(activity.getListView());
				activity.updateModeIcons();

				if (sameAsService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// Hidden even when the manager had no playlist, so the spinner never stays on.
			activity.hideRefreshProgress();
		} else if ("com.bradeza.Audio44801.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.bradeza.Audio44801.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.bradeza.PlaylistManager.extra.STATUS");
			if (status != null) {
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	
	}
}
