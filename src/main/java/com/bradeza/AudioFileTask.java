package com.bradeza;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread, then hands the result to its callback.
 */
final class AudioFileTask extends AsyncTask<String, Void, Boolean> {
	final DeleteCallback callback;

	AudioFileTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		File file = new File(paths[0]);
		return file.delete() || !file.exists();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onFileDeleted(deleted);
	}
}
