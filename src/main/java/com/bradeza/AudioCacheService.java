/*
 * Runs an Android service that holds one cache map of audio items keyed by a path or URI, and
 * passes every AudioCacheStore call on to that map, returning empty values while the map is null.
 * Saving and loading the map, downloading and cancelling go out as intents to separate services.
 * Their results come back as broadcasts to three receivers registered in onCreate, which update
 * the map and the saving, loading and pending-file fields, then rebroadcast the outcome under this
 * service's own actions. Switching map files is ordered: the current file is saved first, and the
 * new one is loaded only after the save reports saved, cancelled or error. onDestroy unregisters
 * the receivers, requests a last save of the current file and drops the map.
 */
package com.bradeza;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {

    /**
     * Set only when the loader reports LOADED for the file being loaded; while it is empty,
     * switchCacheFile loads the requested file directly without saving anything first.
     */
    String cacheFileName = ""; // Name of loaded map file
    /**
     * Set by switchCacheFile while the current file is being saved; AudioCacheSaverReceiver loads
     * it once the save reply arrives and then clears it, and loadCache and the LOADED handler
     * clear it when they reach the same name.
     */
    String pendingFileName = ""; // Pending file name (will be loaded when current map is saved)

    /**
     * Each receiver is created and registered once in onCreate, guarded by its null check, and
     * unregistered and set back to null in onDestroy.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;

    /**
     * Starts as the EMPTY placeholder so onCreate swaps in a new map. A LOADED broadcast replaces
     * it with the parcel from the loader, and onDestroy sets it to null, which is why every
     * forwarding method below checks for null.
     */
    AudioCacheStore cache = AudioCacheMap.EMPTY;
    /**
     * The flags and the two file names below mark the one save and one load in flight; the
     * receivers ignore any reply whose FILENAME differs from these names, and reset them to false
     * and empty when a matching reply arrives.
     */
    boolean saving;
    boolean loading;
    String savingFileName;
    String loadingFileName;
    /**
     * setListener only stores the value here; the map itself gets a ServiceCacheListener in
     * onCreate, or a LoaderCacheListener after a load.
     */
    CacheListener listener;

    /**
     * A Handler built with no arguments is bound to the Looper of the thread that constructs the
     * service.
     */
    private final Handler handler = new Handler();

    public AudioCacheService() {
    }

    /**
     * From TIRAMISU the flagged overload is available, and RECEIVER_NOT_EXPORTED keeps broadcasts
     * from other apps from reaching these receivers; older versions have only the two-argument
     * form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Hands the whole map to AudioCacheSaver as a parcelable extra and records the file name, so
     * AudioCacheSaverReceiver can match the reply. The cast relies on the map being an
     * AudioCacheMap, which onCreate and the loader receiver provide.
     */
    private void saveCache(String filename) {
        if (filename==null || filename.length()==0 || cache==null) return;
        // A request for the name already being saved is dropped. Example: saving "a.dat" twice
        // before SAVED arrives starts the saver once. A different name starts another save and
        // replaces savingFileName, so the earlier save's reply is then ignored.
        if (!filename.equals(savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            intent.putExtra("com.example.audiocache.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            intent.putExtra("com.example.audiocache.extra.FILENAME", filename);
            saving = true;
            savingFileName = filename;
            startService(intent);
        }
    }

    /**
     * Each forwarding getter falls back to an empty item, an empty string, NONE or false while the
     * map is null, as it is after onDestroy.
     */
    @Override
    public final CacheItem getItem(String path) {
        return (cache!=null) ? cache.getItem(path) : CacheItem.empty();
    }

    @Override
    public final String getCacheDirPath() {
        return (cache!=null) ? cache.getCacheDirPath() : "";
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setProgress(String path, int progress) {
        // Setters are silently dropped when there is no map, so callers get no sign that nothing
        // was stored.
        if (cache!=null) cache.setProgress(path, progress);
    }

    @Override
    public final void setProgressStatus(String path, int progress, CacheStatus status) {
        if (cache!=null) cache.setProgressStatus(path, progress, status);
    }

    @Override
    public final void setStatus(String path, CacheStatus status) {
        if (cache!=null) cache.setStatus(path, status);
    }

    @Override
    public final void setFilePath(String path, String filepath) {
        if (cache!=null) cache.setFilePath(path, filepath);
    }

    @Override
    public final void setCached(final String path, final boolean cached) {
        if (cache != null) {
            cache.setCached(path, cached);
        }
    }

    @Override
    public final boolean contains(String path) {
        return (cache != null && cache.contains(path));
    }

    @Override
    public final boolean isCached(String path) {
        return (cache != null && cache.isCached(path));
    }

    @Override
    public final CacheStatus getStatus(String path) {
        return (cache != null) ? cache.getStatus(path) : CacheStatus.NONE;
    }

    @Override
    public final String getFilePath(String path) {
        return (cache != null) ? cache.getFilePath(path) : "";
    }

    @Override
    public final String getFileName(String path) {
        return (cache != null) ? cache.getFileName(path) : "";
    }

    @Override
    public final String generatePath(String path) {
        return (cache!=null) ? cache.generatePath(path) : "";
    }

    /**
     * Load cache map from disk (file name)
     */
    final void loadCache(String filename) {
        // Requires a live map even though a successful load replaces it, so no load starts after
        // onDestroy. A repeat request for the name already loading is ignored, and the result
        // arrives later as a broadcast to AudioCacheLoaderReceiver.
        if (filename == null || filename.length() == 0 || cache == null) return;
        if (!filename.equals(loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.example.audiocache.extra.FILENAME", filename);
            loading = true;
            loadingFileName = filename;
            startService(intent);
            // Clearing a matching pending name here means a later save reply finds nothing pending
            // and does not start the same load a second time.
            if (filename.equals(pendingFileName)) {
                pendingFileName = "";
            }
        }
    }

    /**
     * With no file loaded yet, the new file is loaded at once. Otherwise the current file is saved
     * first and the new name waits in pendingFileName. Example: with "a.dat" loaded,
     * switchCacheFile("b.dat") saves "a.dat" and loads "b.dat" on the save reply; calling
     * switchCacheFile("a.dat") before that reply clears the pending name, so "b.dat" is never
     * loaded.
     */
    public final void switchCacheFile(String filename) {
        if (filename == null || filename.length() == 0) return;
        if (cacheFileName==null || cacheFileName.length()==0) {
            loadCache(filename);
            return;
        }
        if (!filename.equals(cacheFileName)) {
            pendingFileName = filename;
            saveCache(cacheFileName);
        } else {
            pendingFileName = "";
        }
    }

    /**
     * Only an item in DOWNLOADING sends a CANCEL intent to FileDownloader, keyed by the same
     * FROM_URI; QUEUED and every other status are left as they are. The status itself changes only
     * when the CANCELLED broadcast reaches FileDownloaderReceiver.
     */
    public final void cancelDownload(String filePath) {
        if (cache==null || filePath==null || filePath.length()==0) return;
        CacheStatus status = cache.getStatus(filePath);
        if (status==CacheStatus.QUEUED) {
            //nop
        } else if (status==CacheStatus.DOWNLOADING) {
            Intent intent = new Intent("com.example.audiocache.FileDownloader.action.CANCEL");
            intent.setClass(this, FileDownloader.class);
            intent.putExtra("com.example.audiocache.extra.FROM_URI", filePath);
            startService(intent);
        }
    }

    /**
     * Request cache service to delete an item (file & cache)
     *
     * @param path (filePath): unique cache identifier (usually a file path or url)
     */
    public final boolean deleteDownload(String path) {
        // Returns false for no map, an empty path, no network, or an item not marked cached; past
        // those checks it returns true even when nothing is removed, for example when the stored
        // file path is empty.
        if (cache == null || path == null || path.length() == 0) return false;
        if (!NetworkUtils.isAvailable(this)) {
            return false;
        }
        if (!cache.isCached(path)) {
            return false;
        }
        String filepath = cache.getFilePath(path);
        if (filepath != null && filepath.length() > 0) {
            File file = new File(filepath);
            if (file.exists()) {
                // An existing file is handed to AudioFileTask with a DeleteCallback carrying this
                // service, the cache key and the file path, so the map can be updated after the
                // task runs.
                new AudioFileTask(new DeleteCallback(this, path, filepath)).execute(filepath);
            } else {
                // A file already gone from disk needs no task: the item is marked uncached and
                // READY at once, so a later download with overwrite false fetches it again instead
                // of reporting it as already in cache.
                cache.setCached(path, false);
                cache.setStatus(path, CacheStatus.READY);
            }
        }

        return true;
    }

    /**
     * Each broadcast helper sends an implicit intent in CATEGORY_DEFAULT under this service's own
     * action, so clients listen for one set of actions whichever internal service produced the
     * result.
     */
    final void broadcastCancelled(String filename) {
        // Send broadcast intent: CANCELLED
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.audiocache.AudioCache.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.example.audiocache.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastStatusChange(String filePath, CacheStatus status) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.example.audiocache.AudioCache.broadcast.STATUS_CHANGE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as its enum name, so a receiver can rebuild it with
        // CacheStatus.valueOf.
        broadcastIntent.putExtra("com.example.audiocache.extra.STATUS", status.name());
        broadcastIntent.putExtra("com.example.audiocache.extra.FILE", filePath);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastDownloaded(String filePath, String toPath, boolean autoplay) {
        // Send broadcast intent: DOWNLOADED
        final Intent intent = new Intent();
        intent.setAction("com.example.audiocache.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.audiocache.extra.FROM_URI", filePath);
        intent.putExtra("com.example.audiocache.extra.TO_PATH", toPath);
        intent.putExtra("com.example.audiocache.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String filePath, String toPath) {
        // Send broadcast intent: DOWNLOADING
        final Intent intent = new Intent();
        intent.setAction("com.example.audiocache.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.audiocache.extra.FROM_URI", filePath);
        intent.putExtra("com.example.audiocache.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        // Send broadcast intent: DELETED
        final Intent intent = new Intent();
        intent.setAction("com.example.audiocache.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.audiocache.extra.FROM_URI", fromUri);
        intent.putExtra("com.example.audiocache.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String filename) {
        // Send broadcast intent: SAVED
        final Intent intent = new Intent();
        intent.setAction("com.example.audiocache.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.audiocache.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        // Send broadcast intent: LOADED
        final Intent intent = new Intent();
        intent.setAction("com.example.audiocache.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.audiocache.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Puts an empty FILE extra rather than none, so a receiver reading FILE gets an empty string
     * for a general error instead of null.
     */
    final void broadcastError() {
        // Send broadcast intent: ERROR
        final Intent intent = new Intent();
        intent.setAction("com.example.audiocache.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.audiocache.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastErrorFile(String file) {
        // Send broadcast intent: ERROR (with file attached)
        final Intent intent = new Intent();
        intent.setAction("com.example.audiocache.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.audiocache.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * Shares the ERROR action with the two helpers above; only this variant carries ERROR_MESSAGE.
     */
    final void broadcastErrorMessage(String file, String error) {
        // Send broadcast intent: ERROR (with file and error message attached)
        final Intent intent = new Intent();
        intent.setAction("com.example.audiocache.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.audiocache.extra.ERROR_MESSAGE", error);
        intent.putExtra("com.example.audiocache.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * Returns true when the file is already on disk or a download was started, false for bad input
     * or no network. With overwrite false and a cached item whose file exists, it marks the item
     * READY and broadcasts ALREADY_IN_CACHE instead of downloading; a cached item whose file is
     * gone falls through to a fresh download.
     */
    public final boolean download(String filePath, boolean overwrite, boolean autoplay) {
        if (cache == null || filePath == null || filePath.length() == 0) return false;

        if (!overwrite && cache.isCached(filePath)) {
            String tofile = cache.getFilePath(filePath);
            if (new File(tofile).exists()) {
                cache.setStatus(filePath, CacheStatus.READY);
                // Send broadcast intent: ALREADY_IN_CACHE
                final Intent intent = new Intent();
                intent.setAction("com.example.audiocache.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.example.audiocache.extra.FROM_URI", filePath);
                intent.putExtra("com.example.audiocache.extra.TO_PATH", tofile);
                intent.putExtra("com.example.audiocache.extra.AUTOPLAY", autoplay);
                sendBroadcast(intent);
                return true;
            }
        }

        // The network check comes after the cache check, so an item already on disk is still
        // reported while offline.
        if (!NetworkUtils.isAvailable(this)) {
            return false;
        }

        // Change status: QUEUED
        cache.setStatus(filePath, CacheStatus.QUEUED);

        // Generate local file path
        String cacheDir = cache.getCacheDirPath();
        // Creates the cache directory and any missing parents so the downloader has somewhere to
        // write; on an existing directory mkdirs simply returns false.
        File file = new File(cacheDir);
        file.mkdirs();
        // The generated path is stored in the map before the downloader starts, and TO_PATH is
        // read back from the map, so later getFilePath calls return the same path the downloader
        // is told to write.
        String tofile = cache.generatePath(filePath);
        cache.setFilePath(filePath, tofile);

        // Start FileDownloader
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.example.audiocache.extra.FROM_URI", filePath);
        intent.putExtra("com.example.audiocache.extra.TO_PATH", cache.getFilePath(filePath));
        intent.putExtra("com.example.audiocache.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.example.audiocache.extra.AUTOPLAY", autoplay);
        // OVERWRITE sent to the downloader is false whatever this method's overwrite argument was;
        // that argument only decides whether the cached copy is reused above.
        intent.putExtra("com.example.audiocache.extra.OVERWRITE", false);
        ArrayList<String> mimeTypes = new ArrayList<String>();
        mimeTypes.add("text/html");
        intent.putStringArrayListExtra("com.example.audiocache.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
        startService(intent);
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // Replaces the EMPTY placeholder with a new map and keeps any other map already set; in
        // both cases the map's listener is reset to a ServiceCacheListener.
        if (cache==null || cache==AudioCacheMap.EMPTY) cache = new AudioCacheMap(this);
        cache.setListener(new ServiceCacheListener(this));

        IntentFilter filter;

        // Create FileDownloader receiver
        if (downloaderReceiver == null) {
            // Listens for the four FileDownloader outcomes, which FileDownloaderReceiver turns
            // into status changes and rebroadcasts.
            filter = new IntentFilter("com.example.audiocache.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.example.audiocache.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.example.audiocache.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.example.audiocache.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }

        // Create cache saver receiver
        if (saverReceiver == null) {
            filter = new IntentFilter("com.example.audiocache.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.example.audiocache.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.example.audiocache.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // Registration resets the saving state, since no save reply could have been
                // matched before the receiver existed.
                saving = false;
                savingFileName = "";
            }
        }

        // Create cache loader receiver
        if (loaderReceiver == null) {
            filter = new IntentFilter("com.example.audiocache.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.example.audiocache.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.example.audiocache.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                // Likewise resets the loading state so the first loadCache call is never skipped
                // as a repeat.
                loading = false;
                loadingFileName = "";
            }
        }
    }

    @Override
    public void onDestroy() {
        
        // Receivers are unregistered before the last save, so that save's reply is not handled
        // here and no pending file gets loaded.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }

        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }

        // savingFileName was just cleared, so this save is not dropped as a repeat; it needs the
        // map, so it has to run before the map is released below, and with no file loaded it does
        // nothing.
        saveCache(cacheFileName);

        // The listener is detached before the map is dropped, so map callbacks no longer reach
        // this service; later store calls see null and return their defaults.
        if (cache != null) cache.setListener(null);
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the action; START, SET_ITEM and unknown actions do nothing.
        // START_NOT_STICKY means the system does not restart the service after killing it just to
        // deliver a null intent.
        final String action = intent.getAction();
        if (action.equals("com.example.audiocache.AudioCache.action.START")) {
            // Do nothing
        } else if (action.equals("com.example.audiocache.AudioCache.action.SAVE_CACHE")) {
            // Saves cache map to file
            String filename = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                // SAVE_CACHE and LOAD_CACHE fall back to the same default name when FILENAME is
                // missing or empty. They call saveCache and loadCache directly, not
                // switchCacheFile, so no save comes before a load here and cacheFileName changes
                // only when a load succeeds.
                filename = "com.example.audiocache_cache.dat"; // Default cache map file name
            }
            saveCache(filename);
        } else if (action.equals("com.example.audiocache.AudioCache.action.LOAD_CACHE")) {
            // Loads cache map from file
            String filename = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.example.audiocache_cache.dat"; // Default cache map file name
            }
            loadCache(filename);
        } else if (action.equals("com.example.audiocache.AudioCache.action.SET_ITEM")) {
            // Not handled
        } else if (action.equals("com.example.audiocache.AudioCache.action.DOWNLOAD")) {
            // Downloads a file (online resource) to local storage
            download(intent.getStringExtra("com.example.audiocache.extra.FROM_URI"),
                    intent.getBooleanExtra("com.example.audiocache.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.example.audiocache.extra.AUTOPLAY", false));
        } else if (action.equals("com.example.audiocache.AudioCache.action.DELETE")) {
            // Removes file & cache for a given file path (item)
            deleteDownload(intent.getStringExtra("com.example.audiocache.extra.FROM_URI"));
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    /**
     * Broadcast receiver for AudioCacheLoader service
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        /**
         * Holds the service directly so onReceive can update its fields; as a static nested class
         * it has no other link to the service.
         */
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // AudioCacheLoader
            final String action = intent.getAction();

            if ("com.example.audiocache.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
                // A reply for any name other than the load in flight is ignored, so a stale load
                // finishing late cannot replace the map.
                if (filename == null || !filename.equals(service.loadingFileName)) {
                    return;
                }
                service.cacheFileName = filename;
                // The whole map is replaced by the parcel from the loader, and a pending switch to
                // the same file is cleared because it is now done.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.example.audiocache.extra.AUDIO_CACHE");
                if (filename.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }
                // The loaded map gets a LoaderCacheListener built from this receiver, not the
                // ServiceCacheListener that onCreate attached to the first map.
                service.cache.setListener(new LoaderCacheListener(this));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFileName = "";
            } else if ("com.example.audiocache.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
                if (filename == null || !filename.equals(service.loadingFileName)) {
                    return;
                }
                // A cancelled or failed load keeps the current map and cacheFileName; only the
                // loading state is cleared, and the error goes out as the general ERROR with no
                // file.
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFileName = "";
            } else if ("com.example.audiocache.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
                if (filename == null || !filename.equals(service.loadingFileName)) {
                    return;
                }
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }

    /**
     * Broadcast receiver for AudioCacheSaver service
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // AudioCacheSaver
            final String action = intent.getAction();

            if ("com.example.audiocache.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
                // Every save outcome, whether saved, cancelled or error, ends the save and then
                // loads any pending file, so a switch started by switchCacheFile still finishes
                // when the save fails.
                if (filename == null || !filename.equals(service.savingFileName)) {
                    return;
                }
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    // Cleared again after loadCache, because loadCache leaves the name in place
                    // when that file is already loading and skips the request.
                    service.pendingFileName = "";
                }
            } else if ("com.example.audiocache.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
                if (filename == null || !filename.equals(service.savingFileName)) {
                    return;
                }
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            } else if ("com.example.audiocache.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.example.audiocache.extra.FILENAME");
                if (filename == null || !filename.equals(service.savingFileName)) {
                    return;
                }
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
    }

    /**
     * Broadcast receiver for FileDownloader service
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // FileDownloader
            final String action = intent.getAction();

            if ("com.example.audiocache.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.example.audiocache.extra.FROM_URI");
                // Replies for URIs the current map does not hold change nothing, for example after
                // another map has been loaded.
                if (uri == null || uri.length() == 0 || !service.cache.contains(uri)) {
                    return;
                }
                String tofile = intent.getStringExtra("com.example.audiocache.extra.TO_PATH");
                service.cache.setStatus(uri, CacheStatus.DOWNLOADING);
                service.broadcastDownloading(uri, tofile);
            }
            // This is a separate if rather than else-if, but an intent carries one action, so at
            // most one branch runs.
            if ("com.example.audiocache.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.example.audiocache.extra.FROM_URI");
                if (uri == null || uri.length() == 0 || !service.cache.contains(uri)) {
                    // Uri not in cache, bail
                    return;
                }
                String tofile = intent.getStringExtra("com.example.audiocache.extra.TO_PATH");
                // A finished download is marked cached, which later lets download reuse the file
                // and deleteDownload remove it.
                service.cache.setCached(uri, true);
                service.cache.setStatus(uri, CacheStatus.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.example.audiocache.extra.AUTOPLAY", false);
                service.broadcastDownloaded(uri, tofile, autoplay);
            } else if ("com.example.audiocache.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.example.audiocache.extra.FROM_URI");
                if (uri == null || uri.length() == 0 || !service.cache.contains(uri)) {
                    // Uri not in cache, bail
                    return;
                }
                // A cancelled download is only marked CANCELLED in the map; no broadcast goes out
                // from here.
                service.cache.setStatus(uri, CacheStatus.CANCELLED);
            } else if ("com.example.audiocache.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.example.audiocache.extra.FROM_URI");
                if (uri == null || uri.length() == 0 || !service.cache.contains(uri)) {
                    // Uri not in cache, bail
                    return;
                }
                // The error status is set first; the broadcast carries the URI and message only
                // when a non-empty message came with the reply, and otherwise it is the general
                // ERROR with an empty FILE.
                service.cache.setStatus(uri, CacheStatus.ERROR);
                String error = intent.getStringExtra("com.example.audiocache.extra.ERROR_MESSAGE");
                if (error != null && error.length() > 0) {
                    service.broadcastErrorMessage(uri, error);
                } else {
                    service.broadcastError();
                }
            }
        }
    }
}
