package com.bradeza;

/**
 * A running fetch of a track's metadata (MetadataLoader, NetworkTask, StreamTask).
 */
public interface MetadataSource {
	boolean cancel(boolean mayInterruptIfRunning);
}
