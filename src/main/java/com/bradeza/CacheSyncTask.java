/*
 * Runs off the main thread to bring the cache service's per-track state in line with the disk and
 * with the playback service. For each playlist row whose URI the cache service knows, a cached
 * flag is cleared when the file cannot be confirmed. With an audio service bound, playing and
 * streaming states are also moved to the track the service actually handles, and queued rows may
 * be sent to download. Back on the main thread, the list is refreshed if anything changed. Nothing
 * in this class assigns audio, so it must be set before execute.
 */
package com.bradeza;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

/**
 * Background task that synchronizes the in-memory cache table state with the actual
 * state of the disk cache. This task ensures that UI elements accurately reflect
 * which audio items are available for offline playback.
 */

final class CacheSyncTask extends AsyncTask {
    Audio44801 audio;

    @Override
    protected final Object doInBackground(Object... paramVarArgs) {
        boolean changesDetected = false;

        // Without a playlist or a cache service, the task does nothing and reports no change.
        if (this.audio.playlist == null || this.audio.cacheService == null) {
        } else {
            String cacheState = Environment.getExternalStorageState();
            // Read-only media still counts as available. When storage is neither mounted nor
            // read-only, fileExists stays false below, so every row flagged as cached is set to
            // uncached.
            boolean storageAvailable = Environment.MEDIA_MOUNTED.equals(cacheState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(cacheState);
            boolean isOfflineMode = DownloadPolicy.isEnabled();
            int playlistSize;
            int i;
            AudioItem playlistItem;
            String trackId;

            if (this.audio.audioService != null) {
                // When the service plays a different playlist, currentItem is AudioItem.empty(),
                // and the checks below that need handlesCurrent treat no row as current.
                boolean handlesCurrent = this.audio.playlist.sameSourceAs(this.audio.audioService.getPlaylist());
                AudioItem currentItem = handlesCurrent ? this.audio.audioService.getCurrentItem() : AudioItem.empty();

                playlistSize = this.audio.playlist.size();

                // The loop stops early on cancel. The changes found so far are still returned, but
                // onPostExecute checks isCancelled and ignores them.
                for(i = 0; i < playlistSize && !this.isCancelled(); ++i) {

                    playlistItem = this.audio.playlist.getItem(i);
                    if (playlistItem != null) {
                        // The item URI is the cache key.
                        trackId = playlistItem.getUri();
                        boolean isCurrent = playlistItem.isSameAs(currentItem);
                        if (this.audio.cacheService.contains(trackId)) {
                            CacheItem cacheItem = this.audio.cacheService.getItem(trackId);
                            if (cacheItem.isCached()) {
                                boolean fileExists = false;
                                if (storageAvailable) {
                                    fileExists = this.audio.isCached(trackId);
                                }

                                if (!fileExists) {
                                    this.audio.cacheService.setCached(trackId, false);
                                    changesDetected = true;
                                }
                            }

                            CacheStatus cacheStatus = cacheItem.getStatus();
                            // When DownloadPolicy is enabled, a QUEUED row is handed to download
                            // again only if it is cacheable and not a local type. Because of the
                            // else-if, the stop check below runs only when this branch is not
                            // taken.
                            if (isOfflineMode && cacheStatus == CacheStatus.QUEUED) {
                                if (playlistItem.isCacheable() && !playlistItem.getType().isLocal()) {
                                    this.audio.cacheService.download(playlistItem.getUri(), false, false);
                                }
                            } else if ((cacheStatus == CacheStatus.PLAYING || cacheStatus == CacheStatus.STREAMING) && (!handlesCurrent || !isCurrent)) {
                                this.audio.cacheService.setStatus(trackId, CacheStatus.STOPPED);
                                changesDetected = true;
                            }
                        }

                        // The current row's status is set on every pass while the service is
                        // playing or paused, so changesDetected becomes true each time, even if
                        // the status was already the same. A service that is neither playing nor
                        // paused leaves the row's status as it is.
                        if (handlesCurrent && isCurrent) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setStatus(trackId, CacheStatus.STREAMING);
                                    changesDetected = true;
                                } else {
                                    this.audio.cacheService.setStatus(trackId, CacheStatus.PLAYING);
                                    changesDetected = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setStatus(trackId, CacheStatus.PAUSED);
                                changesDetected = true;
                            }
                        }
                    }
                }

            } else {
                // With no audio service bound, only the cached flags are checked, and playback
                // states are left untouched.
                playlistSize = this.audio.playlist.size();

                for(i = 0; i < playlistSize && !this.isCancelled(); ++i) {
                    playlistItem = this.audio.playlist.getItem(i);
                    if (playlistItem != null) {
                        trackId = playlistItem.getUri();
                        if (this.audio.cacheService.contains(trackId) && this.audio.cacheService.getItem(trackId).isCached()) {
                            boolean fileExists = false;
                            if (storageAvailable) {
                                fileExists = this.audio.isCached(trackId);
                            }

                            if (!fileExists) {
                                this.audio.cacheService.setCached(trackId, false);
                                changesDetected = true;
                            }
                        }
                    }
                }
            }
        }

        return changesDetected;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object object) {
        // doInBackground always returns a boxed boolean, so this unboxing never sees null.
        boolean stateChanged = (Boolean)object;
        if (!this.isCancelled() && stateChanged) {
            // The adapter is cast to BaseAdapter to reach notifyDataSetChanged, and a null adapter
            // is skipped.
            BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
