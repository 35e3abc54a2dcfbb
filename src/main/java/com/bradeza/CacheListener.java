package com.bradeza;

/**
 * TODO(issue 6).
 */
public interface CacheListener {
}
