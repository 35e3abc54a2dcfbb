/*
 * Holds one row for a PlaylistReader. Its fields start as empty strings and an empty list rather
 * than null, and the package constructor ignores its byte argument.
 */
package com.bradeza;

import java.util.ArrayList;
import java.util.List;

final class TrackRow {
    final PlaylistReader owner;
    String name;
    String id;
    String path;
    String url;

    List items;

    private TrackRow(PlaylistReader owner) {
        this.owner = owner;
        this.name = "";
        this.id = "";
        this.path = "";
        this.url = "";
        this.items = new ArrayList();
    }

    TrackRow(PlaylistReader owner, byte marker) {
        this(owner);
    }
}
