package com.bradeza;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Reads the cache map from the named file (FILENAME) in app storage on a worker thread, then
 * broadcasts LOADED with the map (AUDIO_CACHE), or ERROR. A file not written yet loads an empty map.
 */
public class AudioCacheLoader extends Service {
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
				AudioCacheMap map = new AudioCacheMap(AudioCacheLoader.this);
				String result = "LOADED";
				try (FileInputStream in = openFileInput(filename)) {
					map.readFrom(in);
				} catch (FileNotFoundException e) {
					// Nothing cached yet.
				} catch (Exception e) {
					result = "ERROR";
				}
				Intent broadcast = new Intent("com.example.audiocache.AudioCacheLoader.broadcast." + result);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.example.audiocache.extra.FILENAME", filename);
				if (result.equals("LOADED")) {
					broadcast.putExtra("com.example.audiocache.extra.AUDIO_CACHE", map);
				}
				sendBroadcast(broadcast);
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
