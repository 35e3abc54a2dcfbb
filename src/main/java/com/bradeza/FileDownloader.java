package com.bradeza;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * TODO(issue 6).
 */
public class FileDownloader extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
