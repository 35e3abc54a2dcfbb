package com.bradeza;

import android.view.View;

/**
 * Runnable that makes the current time view blink.
 */

final class BlinkRunnable implements Runnable {
    final Audio44801 audio;

    BlinkRunnable(Audio44801 audio) {
        this.audio = audio;
    }

    /**
     * Shows or hides the current time view and flips the flag for the next call.
     */
    @Override
    public final void run() {
        // With no time view the flag is not flipped either.
        if (audio.currentTimeView != null) {
            if (audio.blinkVisible) {
                // INVISIBLE keeps the view's layout space, so nearby views do not shift on each
                // blink.
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
