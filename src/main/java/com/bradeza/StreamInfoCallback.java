/*
 * Turns the stream details for one item into the owner's trackInfo fields, then removes dialog 3
 * and shows dialog 2. It works like MetadataCallback but leaves artist, album and year empty and
 * fills trackInfoShoutcast.
 */
package com.bradeza;

final class StreamInfoCallback implements StreamInfoListener {
    final Audio44801 owner;
    final AudioItem item;

    StreamInfoCallback(Audio44801 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo metadata) {
        this.owner.removeDialog(3);
        this.owner.mediaTask = null;
        // metadata is compared by reference with StreamInfo.empty(), and a match takes the
        // title-only branch.
        if (metadata != null && metadata != StreamInfo.empty()) {
            StringBuilder builder = new StringBuilder();
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: item title "Radio One" and song "Tune" give "Radio One", a blank line,
                // then "Tune". An empty song title keeps just the item title.
                this.owner.trackInfoTitle = builder.append(this.item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getSongTitle()).toString();
            } else {
                this.owner.trackInfoTitle = this.item.getTitle();
            }

            // The builder is reused after setLength(0). The status line reads online for any
            // nonzero status and is followed by lines for current and unique listeners, peak,
            // maximum and bitrate.
            builder.setLength(0);
            this.owner.trackInfoShoutcast = builder.append(metadata.getStatus() != 0 ? this.owner.getString(R.string.metadata_status_online) : this.owner.getString(R.string.metadata_status_offline)).append(lineSeparator).append(this.owner.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator).append(this.owner.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(lineSeparator).append(this.owner.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(lineSeparator).append(this.owner.getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
        } else {
            this.owner.trackInfoTitle = this.item.getTitle();
            this.owner.trackInfoShoutcast = "";
        }

        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoDescription = this.item.getDetails();
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.trackInfoItem = null;
        this.owner.showDialog(2);
    }
}
