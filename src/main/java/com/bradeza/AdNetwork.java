package com.bradeza;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the ad networks that AdFallbackCoordinator drives. By default a network has no ad to
 * show; the lifecycle calls reach it from the screen through LifecycleTracker.
 */
public abstract class AdNetwork {
	FallbackListener fallbackListener;
	boolean isFallback;

	public View createView(LayoutInflater layoutInflater) {
		return null;
	}

	protected boolean isAvailable() {
		return false;
	}

	public boolean start(Activity activity) {
		return false;
	}

	public boolean show(Activity activity, ViewGroup viewGroup, AdCallback callback) {
		return false;
	}

	protected boolean display(View view) {
		return false;
	}

	protected int getViewId() {
		return 0;
	}

	protected int getLayoutId() {
		return 0;
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}
}
