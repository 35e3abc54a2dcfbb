/*
 * Clears showingTrackInfo on any button click. The button id is ignored, so every button has the
 * same effect.
 */
package com.bradeza;

import android.content.DialogInterface;

final class DialogClickFlagReset implements DialogInterface.OnClickListener {
    final Audio44801 audio;

    DialogClickFlagReset(Audio44801 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        this.audio.showingTrackInfo = false;
    }
}
