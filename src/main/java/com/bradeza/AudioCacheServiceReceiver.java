package com.bradeza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Receives broadcasts from the audio cache service.
public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio44801 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// A download asked to autoplay plays its row once the file is there.
		if (("com.example.audiocache.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.example.audiocache.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
				&& intent.getBooleanExtra("com.example.audiocache.extra.AUTOPLAY", false)
				&& activity.playlist != null) {
			int index = activity.playlist.indexOf(intent.getStringExtra("com.example.audiocache.extra.FROM_URI"));
			if (index >= 0) {
				activity.playTrack(index);
			}
		}
		// Every cache broadcast redraws the rows so their cache state follows.
		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
