package com.bradeza;

/**
 * Told by an ad network about the ad it shows.
 */
public interface AdCallback {
}
