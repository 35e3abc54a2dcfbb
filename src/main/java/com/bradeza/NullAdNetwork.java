/*
 * An AdNetwork whose every operation declines: it builds no view and reports itself unavailable,
 * and its start, show and display calls all return false.
 */
package com.bradeza;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad network that never provides or shows anything.
 */
public final class NullAdNetwork extends AdNetwork {

    @Override
    public final View createView(LayoutInflater layoutInflater) {
        return null;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    public final boolean start(Activity activity) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup viewGroup, AdCallback callback) {
        return false;
    }

    @Override
    protected final boolean display(View view) {
        return false;
    }

    @Override
    protected final int getViewId() {
        // Returning 0 for both ids gives callers no resource to inflate or look up.
        return 0;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }
}
