package com.bradeza;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the cache map it is given (AUDIO_CACHE) to the named file (FILENAME) in app storage on a
 * worker thread, then broadcasts SAVED or ERROR with the file name.
 */
public class AudioCacheSaver extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		new Thread() {
			@Override
			public void run() {
				String filename = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
				AudioCacheMap map = intent.getParcelableExtra("com.example.audiocache.extra.AUDIO_CACHE");
				String result = "ERROR";
				if (map != null && filename != null) {
					try (FileOutputStream out = openFileOutput(filename, MODE_PRIVATE)) {
						map.writeTo(out);
						result = "SAVED";
					} catch (IOException e) {
						// Reported as ERROR.
					}
				}
				Intent broadcast = new Intent("com.example.audiocache.AudioCacheSaver.broadcast." + result);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.example.audiocache.extra.FILENAME", filename);
				sendBroadcast(broadcast);
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
