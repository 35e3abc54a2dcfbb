/*
 * onStartCommand reads the item, asset folder and sound type from the intent and runs setDefault
 * on a new thread. The result is posted back to the main thread, which broadcasts it and stops
 * that start id. setDefault chooses the public folder and MediaStore flag for the type and copies
 * the track there. It registers the copy through the way each Android version allows and makes the
 * new entry the default sound. Any exception in these steps turns into ERROR instead of a crash.
 */
package com.bradeza;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Sets a track as ringtone, notification or alarm sound: on a worker thread, copies the bundled
 * asset or local file to the public folder of that type, adds the copy to MediaStore and makes
 * it the default of the type; then broadcasts RINGTONE_SET, or ERROR when a step fails.
 */
public class SetRingtoneService extends Service {
	private static final String PREFIX = "com.bradeza.SetRingtoneService.";

	private final Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		final String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// With no type extra the track becomes the ringtone.
		final int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		new Thread() {
			@Override
			public void run() {
				// A missing item reports ERROR without touching storage.
				final boolean set = item != null && setDefault(item, folder, type);
				handler.post(new Runnable() {
					@Override
					public void run() {
						sendBroadcast(new Intent(PREFIX + (set ? "RINGTONE_SET" : "ERROR")));
						// Each start stops only its own id, so the service keeps running until the
						// latest request has finished.
						stopSelf(startId);
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	private boolean setDefault(AudioItem item, String folder, int type) {
		// Any type other than notification or alarm, such as TYPE_ALL, is handled as a ringtone.
		String directory = Environment.DIRECTORY_RINGTONES;
		String column = MediaStore.Audio.Media.IS_RINGTONE;
		if (type == RingtoneManager.TYPE_NOTIFICATION) {
			directory = Environment.DIRECTORY_NOTIFICATIONS;
			column = MediaStore.Audio.Media.IS_NOTIFICATION;
		} else if (type == RingtoneManager.TYPE_ALARM) {
			directory = Environment.DIRECTORY_ALARMS;
			column = MediaStore.Audio.Media.IS_ALARM;
		}
		// The file name is the last part of the item's URI, for example "rock/a.mp3" gives
		// "a.mp3"; the MIME type is guessed from its extension and is null when the extension is
		// unknown.
		String name = new File(item.getUri()).getName();
		// Only assets use this path: folder "rock" and URI "a.mp3" give "rock/a.mp3"; a local file
		// is opened at its URI as it stands.
		String source = folder == null || folder.length() == 0 ? item.getUri() : folder + "/" + item.getUri();
		ContentResolver resolver = getContentResolver();
		try (InputStream in = item.isAsset() ? getAssets().open(source) : new FileInputStream(item.getUri())) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
			values.put(column, true);
			Uri uri;
			// From Android 10 on, MediaStore creates the entry first and the bytes are written
			// through it; before that the file is written first and then inserted by its DATA
			// path.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Scoped storage: MediaStore makes the file in the type's folder and hands out its stream.
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				copy(in, resolver.openOutputStream(uri));
			} else {
				File dir = Environment.getExternalStoragePublicDirectory(directory);
				// A failure to create the folder shows up as an IOException when the file is
				// opened.
				dir.mkdirs();
				File file = new File(dir, name);
				copy(in, new FileOutputStream(file));
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			}
			// A null insert result sets no default; before Android 10 the copied file stays in the
			// folder.
			if (uri == null) {
				return false;
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	/**
	 * Closes the output stream but leaves the input open, because the caller's try block owns the
	 * input.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try (OutputStream target = out) {
			byte[] buffer = new byte[8192];
			// The loop stops on -1 at end of stream; read never returns 0 here because the buffer
			// has a nonzero length.
			for (int n; (n = in.read(buffer)) > 0;) {
				target.write(buffer, 0, n);
			}
		}
	}
}
