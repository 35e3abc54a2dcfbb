/*
 * Receives each StreamInfo a StreamTask delivers on the main thread.
 */
package com.bradeza;

public interface StreamInfoListener {
	void onStreamInfo(StreamInfo info);
}
