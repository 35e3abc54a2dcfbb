/*
 * Runs when the playback service binds. It stores the service on the activity, refreshes the seek
 * bar and, if playback is paused, starts the progress ticker. It then reconciles the activity's
 * playlist with the service's and finally starts the cache sync.
 */
package com.bradeza;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio44801 audio;

    PlaybackServiceConnection(Audio44801 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The cast assumes a ServiceBinder; any other binder type throws ClassCastException.
        this.audio.audioService = (AudioService) ((ServiceBinder)binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();

        if (this.audio.audioService.getPlaybackState() == PlaybackState.Paused) {
            this.audio.startProgressTicker();
        }

        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist that matches replaces the activity's own, and the
                // adapter is pointed at that same instance. One that does not match is left alone
                // on both sides.
                if (this.audio.playlist.matches(servicePlaylist)) {
                    this.audio.playlist = servicePlaylist;
                    this.audio.audioService.refresh();
                    this.audio.audioService.setDebug(Audio44801.enabled);

                    PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // A null or empty service playlist is filled with the activity's playlist instead.
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setDebug(Audio44801.enabled);
            }

            if (this.audio.firstResume) {
                this.audio.updateListAdapter(this.audio.getListView());
                this.audio.updateModeIcons();
            }
        }

        // The cache sync starts even when no playlist is set.
        this.audio.startCacheSync();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the bound flag changes here; audioService keeps its last reference.
        this.audio.serviceBound = false;
    }
}
