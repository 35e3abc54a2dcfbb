package com.bradeza;

import android.os.AsyncTask;

/**
 * TODO(issue 6).
 */
final class AudioFileTask extends AsyncTask<String, Void, Boolean> {
	final PlayCallback callback;

	AudioFileTask(PlayCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		return false;
	}
}
