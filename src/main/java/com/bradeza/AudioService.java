package com.bradeza;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Plays the current item of its playlist with a MediaPlayer: a bundled asset from the playlist's
 * folder, a file or a URL. Broadcasts its state, the now playing text, seeks and errors; records
 * its state in the playlist. When a track ends it moves on as the playlist's modes say.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	Playlist playlist;
	PlaybackState state = PlaybackState.Stopped;
	RepeatMode repeatMode = RepeatMode.OFF;
	/** A fresh service asks the screen to play its first track; the screen clears it. */
	boolean autoPlay = true;
	private boolean debug;
	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	/**
	 * Runs the play, pause, stop, previous and next actions; START only starts the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (getPlayAction().equals(action)) {
			play(intent.getIntExtra("com.bradeza.extra.TRACK_INDEX",
					playlist != null ? playlist.getCurrentIndex() : 0));
		} else if (getPauseAction().equals(action)) {
			if (state == PlaybackState.Playing) {
				player.pause();
				setState(PlaybackState.Paused);
			}
		} else if (getStopAction().equals(action)) {
			stop();
		} else if (getPreviousAction().equals(action)) {
			skip(playlist != null && playlist.previous());
		} else if (getNextAction().equals(action)) {
			skip(playlist != null && playlist.next(SkipReason.MANUAL));
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	/**
	 * Resumes the paused track at this index, or plays the track at this index from its start.
	 */
	private void play(int index) {
		if (playlist == null || !playlist.isValidIndex(index)) {
			sendError(getString(R.string.error_could_not_get_selected_item));
		} else if (state == PlaybackState.Paused && playlist.isCurrentIndex(index)) {
			player.start();
			setState(PlaybackState.Playing);
		} else {
			playlist.setCurrentIndex(index);
			start();
		}
	}

	/**
	 * After a move in the playlist: plays the new current track, or, while stopped, only shows it.
	 */
	private void skip(boolean moved) {
		if (moved && state == PlaybackState.Stopped) {
			sendBroadcast(new Intent("com.bradeza.broadcast.TRACK_CHANGED"));
			setState(PlaybackState.Stopped);
		} else if (moved) {
			start();
		}
	}

	/**
	 * Prepares the playlist's current item; onPrepared starts it.
	 */
	private void start() {
		AudioItem item = playlist.getCurrentItem();
		if (player == null) {
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
		}
		player.reset();
		setState(PlaybackState.Preparing);
		sendBroadcast(new Intent("com.bradeza.broadcast.TRACK_CHANGED"));
		sendBroadcast(new Intent("com.bradeza.broadcast.NOW_PLAYING_TEXT_CHANGED")
				.putExtra("com.bradeza.extra.NOW_PLAYING_TEXT", getNowPlayingText()));
		try {
			if (item.isAsset()) {
				AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
				try {
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
			} else {
				// A downloaded copy in the cache folder plays in place of the URL.
				File cached = new File(new AudioCacheMap(this).generatePath(item.getUri()));
				player.setDataSource(cached.exists() ? cached.getPath() : item.getUri());
			}
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			fail();
		}
	}

	private void stop() {
		if (player != null) {
			player.reset();
		}
		setState(PlaybackState.Stopped);
	}

	/**
	 * Stops, then reports that the current item can't be played.
	 */
	private void fail() {
		AudioItem item = getCurrentItem();
		stop();
		sendError(getString(R.string.unable_to_play, item != null ? item.getUri() : ""));
	}

	private void sendError(String message) {
		sendBroadcast(new Intent("com.bradeza.broadcast.ERROR").putExtra("com.bradeza.extra.ERROR_MESSAGE", message));
	}

	private void setState(PlaybackState state) {
		this.state = state;
		if (debug) {
			Log.d("AudioService", state.name());
		}
		refresh();
		sendBroadcast(new Intent("com.bradeza.broadcast.STATE_CHANGED")
				.putExtra("com.bradeza.extra.STATE", state.name()));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (state == PlaybackState.Preparing) {
			mp.start();
			setState(PlaybackState.Playing);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.next(SkipReason.COMPLETED)) {
			start();
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		return true;
	}

	public String getPlayAction() { return "com.bradeza.audio.action.PLAY"; }
	public String getPauseAction() { return "com.bradeza.audio.action.PAUSE"; }
	public String getStopAction() { return "com.bradeza.audio.action.STOP"; }
	public String getPreviousAction() { return "com.bradeza.audio.action.PREVIOUS"; }
	public String getNextAction() { return "com.bradeza.audio.action.NEXT"; }
	public Playlist getPlaylist() { return playlist; }
	public void setPlaylist(Playlist playlist) { this.playlist = playlist; }

	/**
	 * Records the service's state in its (possibly new) playlist.
	 */
	public void refresh() {
		if (playlist != null) {
			playlist.setPlaybackState(state);
		}
	}

	public void setDebug(boolean debug) { this.debug = debug; }
	public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
	public boolean shouldAutoPlay() { return autoPlay; }
	/** Whether a track was playing or paused, for a screen that comes back. */
	public boolean shouldResume() { return state == PlaybackState.Playing || state == PlaybackState.Paused; }
	public PlaybackState getPlaybackState() { return state; }
	public boolean isPlaying() { return state == PlaybackState.Playing; }
	public boolean isPaused() { return state == PlaybackState.Paused; }
	public boolean isStreaming() { return hasTrack() && getCurrentItem() != null && getCurrentItem().getType().isLive(); }
	public boolean hasTrack() { return state != PlaybackState.Stopped; }
	public AudioItem getCurrentItem() { return playlist != null ? playlist.getCurrentItem() : null; }

	/** Whether the player holds a prepared track, so its duration and position are known. */
	private boolean isPrepared() { return state == PlaybackState.Playing || state == PlaybackState.Paused; }
	public int getDuration() { return isPrepared() ? player.getDuration() : -1; }
	public int getCurrentPosition() { return isPrepared() ? player.getCurrentPosition() : -1; }

	/**
	 * Seeks a prepared track and broadcasts the new position.
	 */
	public void seekTo(int position) {
		if (isPrepared()) {
			player.seekTo(position);
			sendBroadcast(new Intent("com.bradeza.broadcast.POSITION_CHANGED")
					.putExtra("com.bradeza.extra.SEEK_POSITION", position));
		}
	}

	/** The current track's title (its URI without one), or "" with no track. */
	public String getNowPlayingText() {
		AudioItem item = hasTrack() ? getCurrentItem() : null;
		if (item == null) {
			return "";
		}
		return item.getTitle() != null && item.getTitle().length() > 0 ? item.getTitle() : item.getUri();
	}

	public RepeatMode getRepeatMode() { return playlist != null ? playlist.getRepeatMode() : repeatMode; }

	/** The mode goes to the playlist too, whose next() follows it when a track ends. */
	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public PlaylistMode getPlaylistMode() { return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL; }
}
