/*
 * Callback that receives a track's metadata once loading finishes.
 */
package com.bradeza;

public interface MetadataListener {
	void onMetadataLoaded(TrackMetadata metadata);
}
