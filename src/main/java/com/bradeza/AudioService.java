package com.bradeza;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays the current item of its playlist. TODO(issue 3): playback.
 */
public class AudioService extends Service {
	Playlist playlist;
	PlaybackState state = PlaybackState.Stopped;
	RepeatMode repeatMode = RepeatMode.OFF;
	boolean autoPlay;

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	public String getPlayAction() { return "com.bradeza.audio.action.PLAY"; }
	public String getPauseAction() { return "com.bradeza.audio.action.PAUSE"; }
	public String getStopAction() { return "com.bradeza.audio.action.STOP"; }
	public String getPreviousAction() { return "com.bradeza.audio.action.PREVIOUS"; }
	public String getNextAction() { return "com.bradeza.audio.action.NEXT"; }
	public Playlist getPlaylist() { return playlist; }
	public void setPlaylist(Playlist playlist) { this.playlist = playlist; }
	public void refresh() { }
	public void setDebug(boolean debug) { }
	public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
	public boolean shouldAutoPlay() { return autoPlay; }
	public boolean shouldResume() { return false; }
	public PlaybackState getPlaybackState() { return state; }
	public PlaybackState getState() { return getPlaybackState(); }
	public boolean isPlaying() { return state == PlaybackState.Playing; }
	public boolean isPaused() { return state == PlaybackState.Paused; }
	public boolean isStreaming() { return false; }
	public boolean hasTrack() { return false; }
	public AudioItem getCurrentItem() { return playlist != null ? playlist.getCurrentItem() : null; }
	public int getDuration() { return -1; }
	public int getCurrentPosition() { return -1; }
	public int getPosition() { return getCurrentPosition(); }
	public void seekTo(int position) { }
	public String getNowPlayingText() { return ""; }
	public RepeatMode getRepeatMode() { return repeatMode; }
	public void setRepeatMode(RepeatMode repeatMode) { this.repeatMode = repeatMode; }
	public PlaylistMode getPlaylistMode() { return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL; }
}
