package com.bradeza;

import android.widget.SeekBar;

/**
 * Listener for SeekBar position changes.
 * Updates the audio playback position and time display when the user manually
 * adjusts the seek bar.
 */

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio44801 audio;

    SeekBarListener(Audio44801 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act. setProgress calls from ProgressUpdater arrive with fromUser false,
        // so they never seek back.
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlaybackActive()) {
                this.audio.audioService.seekTo(progress);
            }

            // The time label follows the drag even when playback is not active and no seek
            // happens.
            this.audio.setCurrentTime(TimeFormatter.format(progress));
        }

    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
