package com.bradeza;

/**
 * Runnable that fills in the track information from the audio item alone
 * and shows the track info dialog.
 */

final class TrackInfoUpdater implements Runnable {
    final Audio44801 owner;
    final AudioItem item;

    TrackInfoUpdater(Audio44801 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Updates track information and displays the info dialog.
     * Sets default values for the metadata fields and shows the info panel.
     * Removes the progress dialog first.
     */
    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.mediaTask = null;
        // Unlike MetadataCallback and StreamInfoCallback, trackInfoItem is cleared here before the fields
        // are filled.
        this.owner.trackInfoItem = null;
        this.owner.trackInfoTitle = this.item.getTitle();
        // These are blanked rather than left alone, so values from a previously shown track do not
        // reappear.
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.getDetails();
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
