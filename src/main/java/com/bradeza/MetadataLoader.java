/*
 * Reads the title, artist, album, year, duration and genre tags with MediaMetadataRetriever,
 * either synchronously through readMetadata or as an AsyncTask. As a task, the background step
 * reads the first descriptor, and the main-thread step hands the result to a MetadataListener.
 * Read failures do not propagate; they yield TrackMetadata.empty().
 */
package com.bradeza;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoader extends AsyncTask implements MetadataSource {
    private MetadataListener listener;

    public MetadataLoader(MetadataListener listener) {
        this.listener = listener;
    }

    /**
     * Only descriptors[0] is read. An empty array throws ArrayIndexOutOfBoundsException, and a
     * null first element yields the empty result.
     */
    static TrackMetadata readMetadata(AssetFileDescriptor... descriptors) {
        return readMetadata(descriptors[0], null);
    }

    /** Reads the tags of an asset's descriptor or, when it is null, of a URL. */
    static TrackMetadata readMetadata(AssetFileDescriptor descriptor, String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (descriptor != null || url != null) {
            try {
                if (descriptor != null) {
                    // The start offset and length keep reading within the asset's own range of the
                    // underlying file.
                    retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                } else {
                    // An empty header map sends no extra request headers.
                    retriever.setDataSource(url, new java.util.HashMap<String, String>());
                }
                // Artist falls back to the album artist when the artist is null.
                return new TrackMetadataBuilder()
                        .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException e) {
                // Exceptions are printed and fall through to the empty result.
                // IllegalArgumentException must be caught before its superclass RuntimeException.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // The finally block also runs after the builder's value is computed, so the
                    // retriever is released on success and on failure. An IOException from release
                    // is only printed.
                    retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TrackMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The raw execute(descriptor) hands the caller's AssetFileDescriptor over in an Object array.
        return readMetadata((AssetFileDescriptor) params[0]);
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener means a result arriving after cancel is never delivered.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackMetadata metadata = (TrackMetadata) result;
        if (!this.isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(metadata);
        }

    }
}
