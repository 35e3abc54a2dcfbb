package com.bradeza;

import android.content.DialogInterface;

/**
 * Listener for canceling the metadata loading task.
 * Cleans up resources and dismisses any progress dialogs when canceled.
 */

final class MetadataCancelListener implements DialogInterface.OnCancelListener {
    final Audio44801 audio;

    MetadataCancelListener(Audio44801 audio) {
        this.audio = audio;
    }

    /**
     * Called when the user cancels the metadata loading process.
     * Stops the metadata task and removes the progress dialog.
     *
     * @param dialogInterface The dialog being canceled
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task, cancelling does nothing, and dialog 3 is not removed either.
        if (this.audio.mediaTask != null) {
            // Passing true asks for running work to be interrupted, not only skipped.
            this.audio.mediaTask.cancel(true);
            this.audio.trackInfoItem = null;
            this.audio.mediaTask = null;
            this.audio.removeDialog(3);
        }
    }
}
