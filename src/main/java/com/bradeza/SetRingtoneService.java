package com.bradeza;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Sets a track as ringtone, notification or alarm sound. TODO(issue 5).
 */
public class SetRingtoneService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
