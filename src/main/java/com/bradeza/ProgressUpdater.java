package com.bradeza;

/**
 * Runnable that handles updating the SeekBar progress as the audio plays.
 * Updates the seek bar and time display to reflect the current playback
 * position, and reschedules itself every second while playing.
 */

final class ProgressUpdater implements Runnable {
    final Audio44801 audio;

    ProgressUpdater(Audio44801 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int currentPos = this.audio.audioService.getCurrentPosition();
                // -1 means no position is known. The bar still receives -1, while the label shows
                // "0:00".
                if (currentPos != -1) {
                    this.audio.seekBar.setProgress(currentPos);
                    this.audio.setCurrentTime(TimeFormatter.format(currentPos));
                } else {
                    this.audio.seekBar.setProgress(currentPos);
                    this.audio.setCurrentTime("0:00");
                }

                // Reposts itself only while playing. After a pause or stop the chain ends, and it
                // must be restarted by posting progressRunnable again.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
                }
            }
        }

    }
}
