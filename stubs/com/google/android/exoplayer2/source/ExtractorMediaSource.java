// Stand-in for ExoPlayer 2.x before 2.12 (not served here): only the members this app calls.
// It keeps the player state only; decoding and rendering video is a real player's job.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

/**
 * A media file at a URI, read through the data source factory and the extractors. Events go to
 * the listener on the handler's thread; both may be null.
 */
public class ExtractorMediaSource implements MediaSource {

    /** Receives load errors. */
    public interface EventListener {
    }

    private final Uri uri;
    private final DefaultHttpDataSourceFactory dataSourceFactory;
    private final DefaultExtractorsFactory extractorsFactory;

    public ExtractorMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }
}
