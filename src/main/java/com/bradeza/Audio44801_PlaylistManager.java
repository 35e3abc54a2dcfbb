/*
 * onStartCommand runs on the main thread, where it takes one snapshot of the static playlist. For
 * SAVE it also serializes that playlist there, then counts the command and marks the status before
 * a worker thread does the slow part. Every path, worker or not, ends in finish. finish posts back
 * to the main thread to lower the counter, swap in any new playlist, set the status, broadcast and
 * stop this start. The static playlist, status and counter are shared by all starts, and readers
 * see only values written on the main thread.
 */
package com.bradeza;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Builds the screen's playlist from resource arrays (EXPAND), saves it as JSON in app storage
 * (SAVE) and loads it back (LOAD) on a worker thread, then reports through broadcasts.
 * The playlist is handed over, and the result taken back, through the static setter and getter.
 */
public class Audio44801_PlaylistManager extends Service {
	/**
	 * Actions and extras are these prefixes plus a name, for example ACTION + "LOAD" or EXTRA +
	 * "FILENAME", so callers must build them the same way.
	 */
	private static final String ACTION = "com.bradeza.Audio44801.PlaylistManager.action.";
	private static final String BROADCAST = "com.bradeza.Audio44801.PlaylistManager.broadcast.";
	private static final String EXTRA = "com.bradeza.PlaylistManager.extra.";

	/**
	 * Read once per command into target; finish replaces it whenever a command yields a playlist.
	 */
	private static Playlist playlist;
	/**
	 * Either the last reported outcome or EXPANDING or SAVING while one of those runs; LOAD leaves
	 * it unchanged until finish.
	 */
	private static PlaylistStatus status = PlaylistStatus.IDLE;
	/** Commands started and not yet reported. */
	private static int running;

	/**
	 * Created when the service is constructed, so runnables posted by finish run on that thread,
	 * the main thread.
	 */
	private final Handler handler = new Handler();

	static void setPlaylist(Playlist newPlaylist) {
		playlist = newPlaylist;
	}

	static Playlist getPlaylist() {
		return playlist;
	}

	static PlaylistStatus getStatus(Context context) {
		return status;
	}

	static boolean isRunning(Context context) {
		return running > 0;
	}

	static boolean isExpanding(Context context) {
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(Context context) {
		return status == PlaylistStatus.SAVING;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		final String action = intent.getAction();
		final String filename = intent.getStringExtra(EXTRA + "FILENAME");
		// The command works on this reference; a setPlaylist call after this point does not change
		// what it expands or saves.
		final Playlist target = playlist;
		final String json;
		try {
			// Written out here, on the main thread, so the worker never reads a playlist in use.
			json = (ACTION + "SAVE").equals(action) ? PlaylistReader.write(target) : null;
		} catch (Exception e) {
			// Reported without starting a worker or counting the command.
			finish(PlaylistStatus.ERROR_SAVING, null, null, startId);
			return START_NOT_STICKY;
		}
		// Counted before the thread starts, so isRunning is already true when onStartCommand
		// returns.
		running++;
		// EXPAND gives EXPANDING, SAVE with JSON gives SAVING, and LOAD or anything else keeps the
		// previous status.
		status = (ACTION + "EXPAND").equals(action) ? PlaylistStatus.EXPANDING
				: json != null ? PlaylistStatus.SAVING : status;
		new Thread() {
			@Override
			public void run() {
				// EXPAND is checked first, then any JSON (only SAVE makes it), then LOAD. Any
				// other action finishes with a null result, which only stops this start.
				if ((ACTION + "EXPAND").equals(action)) {
					expand(intent, target, filename, startId);
				} else if (json != null) {
					finish(save(filename, json), null, null, startId);
				} else if ((ACTION + "LOAD").equals(action)) {
					// maxAge defaults to 0. Without the extra, a file counts as too old unless its
					// modification time is not before now.
					load(filename, intent.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 0L), startId);
				} else {
					finish(null, null, null, startId);
				}
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void expand(Intent intent, Playlist target, String filename, int startId) {
		try {
			Resources resources = getResources();
			// Each resource id comes from an extra; a missing id is 0, and the lookup throws,
			// which is reported as ERROR_EXPANDING.
			String[] files = resources.getStringArray(intent.getIntExtra(EXTRA + "FILES_RES_ID", 0));
			String[] titles = resources.getStringArray(intent.getIntExtra(EXTRA + "TITLES_RES_ID", 0));
			String[] descriptions = resources.getStringArray(intent.getIntExtra(EXTRA + "DESCRIPTIONS_RES_ID", 0));
			String[] types = resources.getStringArray(intent.getIntExtra(EXTRA + "TRACK_TYPES_RES_ID", 0));
			// Row i of the four arrays makes one item. A shorter array, or a type name that is not
			// an AudioType constant, throws a RuntimeException, which ends in ERROR_EXPANDING.
			// Items added before the failure stay in target.
			for (int i = 0; i < files.length; i++) {
				AudioItem item = new AudioItem(files[i], titles[i], descriptions[i], AudioType.valueOf(types[i]));
				// Tags are read only for assets, which open by folder and URI; for example, folder
				// "music" and URI "a.mp3" open "music/a.mp3".
				if (item.isAsset()) {
					readTags(target.getFolder(), item);
				}
				target.add(item);
			}
		} catch (RuntimeException e) {
			finish(PlaylistStatus.ERROR_EXPANDING, null, null, startId);
			return;
		}
		// Stays null unless SAVE_AFTER_EXPANDING is set, in which case finish broadcasts only
		// EXPANDED.
		PlaylistStatus saved = null;
		if (intent.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false)) {
			try {
				saved = save(filename, PlaylistReader.write(target));
			} catch (Exception e) {
				saved = PlaylistStatus.ERROR_SAVING;
			}
		}
		// target is passed as the built playlist, so finish stores it in the static field.
		finish(PlaylistStatus.EXPANDED, saved, target, startId);
	}

	private void readTags(String folder, AudioItem item) {
		try {
			AssetFileDescriptor fd = getAssets().openFd(folder + "/" + item.getUri());
			// A RuntimeException from here is not caught in this method and ends the whole
			// expansion as ERROR_EXPANDING.
			TrackMetadata metadata = MetadataLoader.readMetadata(fd);
			fd.close();
			item.artist = metadata.getArtist();
			item.album = metadata.getAlbum();
			item.year = metadata.getYear();
		} catch (IOException e) {
			// An untagged or missing file keeps empty tags.
		}
	}

	private PlaylistStatus save(String filename, String json) {
		// Overwrites any earlier file of that name. A null filename or null JSON throws inside the
		// try and comes back as ERROR_SAVING.
		try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), filename))) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
			return PlaylistStatus.SAVED;
		} catch (IOException | RuntimeException e) {
			return PlaylistStatus.ERROR_SAVING;
		}
	}

	/**
	 * A missing file, one older than maxAge or one that cannot be read is not loaded, so the
	 * screen expands the playlist again.
	 */
	private void load(String filename, long maxAge, int startId) {
		File file = new File(getFilesDir(), filename);
		// For example, a maxAge of 3600000 with a file written two hours ago gives 7200000 >
		// 3600000, so the file is NOT_LOADED.
		if (!file.exists() || System.currentTimeMillis() - file.lastModified() > maxAge) {
			finish(PlaylistStatus.NOT_LOADED, null, null, startId);
			return;
		}
		try {
			String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			finish(PlaylistStatus.LOADED, null, new PlaylistReader().read(json), startId);
		} catch (Exception e) {
			finish(PlaylistStatus.ERROR_LOADING, null, null, startId);
		}
	}

	/**
	 * Reports on the main thread: hands over the playlist built or loaded, then broadcasts the
	 * result, and the save's after an expansion.
	 */
	private void finish(final PlaylistStatus result, final PlaylistStatus saved, final Playlist built,
			final int startId) {
		// Posting to the main thread keeps the counter, playlist and status changes on the same
		// thread as the static getters.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Clamped so the counter never goes below zero.
				running = Math.max(running - 1, 0);
				if (built != null) {
					playlist = built;
				}
				// A null result comes only from an unknown action; it leaves the status alone and
				// broadcasts nothing.
				if (result == null) {
					stopSelf(startId);
					return;
				}
				// For example, EXPANDED with a save result of ERROR_SAVING sets status to
				// ERROR_SAVING, then broadcasts EXPANDED followed by ERROR with STATUS
				// "ERROR_SAVING".
				status = saved != null ? saved : result;
				broadcast(result);
				if (saved != null) {
					broadcast(saved);
				}
				// stopSelf with a start id stops the service only if no later start has arrived.
				stopSelf(startId);
			}
		});
	}

	private void broadcast(PlaylistStatus result) {
		Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NOT_LOADED and ERROR_LOADING share one broadcast so the screen expands in both cases.
		// ERROR_EXPANDING, ERROR_SAVING and any other status go out as ERROR with the status name.
		switch (result) {
			case LOADED:
				intent.setAction(BROADCAST + "PLAYLIST_LOADED");
				break;
			case EXPANDED:
				intent.setAction(BROADCAST + "PLAYLIST_EXPANDED");
				break;
			case SAVED:
				intent.setAction(BROADCAST + "PLAYLIST_SAVED");
				break;
			case NOT_LOADED:
			case ERROR_LOADING:
				intent.setAction(BROADCAST + "PLAYLIST_NOT_LOADED");
				break;
			default:
				intent.setAction(BROADCAST + "ERROR");
				intent.putExtra(EXTRA + "STATUS", result.name());
		}
		sendBroadcast(intent);
	}
}
