/*
 * Clears the owner's showingTrackInfo flag when the dialog is cancelled, undoing the true set by
 * MetadataCallback or StreamInfoCallback.
 */
package com.bradeza;

import android.content.DialogInterface;

final class DialogCancelFlagReset implements DialogInterface.OnCancelListener {
    final Audio44801 audio;

    DialogCancelFlagReset(Audio44801 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
