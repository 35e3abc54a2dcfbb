package com.bradeza;

import android.app.Activity;

/**
 * Receives the screen's lifecycle calls and hands the ones the ads need to AdFallbackCoordinator.
 * The session calls have nothing to record.
 */
final class LifecycleTracker {
	static void onCreate(Activity activity) {
	}

	static void onStart(Activity activity) {
	}

	static void onResume(Activity activity) {
		AdFallbackCoordinator.resumeAll(activity);
	}

	static void onPauseSession() {
	}

	static void onPause(Activity activity) {
		AdFallbackCoordinator.pauseAll(activity);
	}

	static void onStop() {
	}

	static void onRestart() {
	}

	static void onDestroy(Activity activity) {
		AdFallbackCoordinator.destroyAll(activity);
	}

	static void onBackPressed(Activity activity) {
	}
}
