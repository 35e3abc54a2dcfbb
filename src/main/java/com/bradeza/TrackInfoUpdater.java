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
        Audio44801.access$4400(this.owner);
        // Unlike MetadataCallback and StreamInfoCallback, access$5100 runs here before the fields
        // are filled.
        Audio44801.access$5100(this.owner);
        this.owner.trackInfoTitle = this.item.getTitle();
        // These are blanked rather than left alone, so values from a previously shown track do not
        // reappear.
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDetails = this.item.getDetails();
        Audio44801.access$4800(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
