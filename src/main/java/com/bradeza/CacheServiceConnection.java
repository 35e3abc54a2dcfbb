package com.bradeza;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the AudioCacheService.
 */
final class CacheServiceConnection implements ServiceConnection {
    final Audio44801 audio;

    CacheServiceConnection(Audio44801 audio) {
        this.audio = audio;
    }

    /**
     * Stores the bound cache service and switches it to this activity's cache file.
     */
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
        this.audio.cacheBound = true;
        // The cache file is switched on every connect, so a reconnect also lands on this file.
        this.audio.cacheService.switchCacheFile("Audio44801_cache.dat");
    }

    /**
     * Marks the cache service as unbound.
     */
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // cacheService keeps its old reference; only cacheBound records the loss.
        this.audio.cacheBound = false;
        // The rows are no longer checked against the lost service.
        if (this.audio.cacheSyncTask != null) {
            this.audio.cacheSyncTask.cancel(true);
        }
    }
}
