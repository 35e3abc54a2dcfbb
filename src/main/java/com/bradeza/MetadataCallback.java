/*
 * Takes the loaded tags for one item and fills the owner's trackInfo fields from the item and the
 * tags. It then removes dialog 3 and asks the owner to show dialog 2.
 */
package com.bradeza;

final class MetadataCallback implements MetadataListener {
    final Audio44801 owner;
    final AudioItem item;

    MetadataCallback(Audio44801 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        this.owner.removeDialog(3);
        // With mediaTask cleared, MetadataCancelListener, which only acts on a non-null task, no
        // longer cancels anything.
        this.owner.mediaTask = null;
        this.owner.trackInfoTitle = this.item.getTitle();
        // Null metadata leaves artist, album and year as empty strings rather than null.
        if (metadata != null) {
            this.owner.trackInfoArtist = metadata.getArtist();
            this.owner.trackInfoAlbum = metadata.getAlbum();
            this.owner.trackInfoYear = metadata.getYear();
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }

        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.getDetails();
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.trackInfoItem = null;
        this.owner.showDialog(2);
    }
}
