package com.bradeza;

import android.content.Context;

final class PodcastPreferences {
	/**
	 * The player type saved in the app's preferences, STREAM when none is saved.
	 */
	static PlayerType getPlayerType(Context context) {
		return PlayerType.valueOf(context.getSharedPreferences("com.bradeza.AudioActivity", Context.MODE_PRIVATE)
				.getString("PLAYER_TYPE", PlayerType.STREAM.name()));
	}
}
