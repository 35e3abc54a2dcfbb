package com.bradeza;

import android.widget.Toast;

/**
 * Runnable that handles errors in retrieving track information.
 * Removes the progress dialog and shows an error message to the user.
 */

final class TrackInfoErrorRunnable implements Runnable {
    final Audio44801 audio;

    TrackInfoErrorRunnable(Audio44801 audio) {
        this.audio = audio;
    }

    /**
     * Handles the error case when track info retrieval fails.
     * Removes the progress dialog and displays an error toast message.
     */
    @Override
    public final void run() {
        // Only dialog 3 is removed. The track info fields and showingTrackInfo keep their current
        // values.
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
