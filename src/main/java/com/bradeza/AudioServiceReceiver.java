/*
 * Turns playback broadcasts from the audio service into UI updates on Audio44801. Every broadcast
 * is ignored unless the service plays the activity's own playlist, so events for another playlist
 * never touch these controls. State changes set the play/pause buttons, the paused-time blink and
 * the seek bar, then redraw the rows; position, now-playing text and error broadcasts update the
 * bar, time or title.
 */
package com.bradeza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {
	final Audio44801 activity;

	public AudioServiceReceiver(Audio44801 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (activity.isPlaybackActive()) {
			if ("com.bradeza.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra(
						"com.bradeza.extra.STATE"
						);
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state) {
					// Preparing shows the new title, the pause button and a zeroed bar before any
					// position arrives.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(
									activity.audioService.getNowPlayingText()
									);
						}
						activity.updatePlayPauseButtons(true);
						activity.stopProgressTicker();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					// Only Paused starts the blink; every other state stops it.
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startProgressTicker();
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopProgressTicker();
					    
					    // Clear the status unless it already says there is no track.
					    CharSequence currentText = activity.statusText;
					    if (currentText != null && !currentText.equals(
					    		activity.getString(R.string.no_track))) {
					    	activity.setTrackTitle("");
					    }
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopProgressTicker();
						break;
					default:
						break;
				}
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.bradeza.broadcast.POSITION_CHANGED".equals(action)) {
				// The extra defaults to 0, so a position broadcast without it rewinds the bar and
				// shows "0:00".
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.bradeza.extra.SEEK_POSITION", 
							0
							);
					activity.seekBar.setProgress(seekPosition);
					String currentTime = TimeFormatter.format(seekPosition);
					activity.setCurrentTime(currentTime);
				}
			} else if ("com.bradeza.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra(
						"com.bradeza.extra.NOW_PLAYING_TEXT"
						);
				// Empty text becomes the no_track string, while a stopped service clears non-empty
				// text unless the status already says no track.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) { 
					PlaybackState playbackState = activity.audioService.getPlaybackState();
					if (playbackState == PlaybackState.Stopped) {
						// Clear the text unless the status already says there is no track.
						CharSequence currentText = activity.statusText;
					    if (currentText != null && !currentText.equals(
					    		activity.getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.bradeza.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here.
			} else if ("com.bradeza.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra(
						"com.bradeza.extra.ERROR_MESSAGE"
						);
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
