/*
 * Audio44801 registers this for the ringtone service's RINGTONE_SET and ERROR broadcasts; both
 * branches are empty, so neither result changes anything on screen.
 */
package com.bradeza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
	final Audio44801 activity;

	public SetRingtoneReceiver(Audio44801 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Ringtone results need no handling here.
		if ("com.bradeza.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.bradeza.SetRingtoneService.ERROR".equals(action)) {
		}
	
	}
}
