package com.bradeza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from the audio cache service.
public class Audio44801$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio44801 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
