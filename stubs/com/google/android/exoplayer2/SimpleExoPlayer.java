// Stand-in for ExoPlayer 2.x before 2.12 (not served here): only the members this app calls.
// It keeps the player state only; decoding and rendering video is a real player's job.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * A player's state: the prepared media and whether it should play once ready. stop() drops the
 * prepared media; prepare() must be called again to play.
 */
public class SimpleExoPlayer {

    private final TrackSelector trackSelector;
    private MediaSource mediaSource;
    private boolean playWhenReady;

    SimpleExoPlayer(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void stop() {
        mediaSource = null;
    }

    public void release() {
        mediaSource = null;
        playWhenReady = false;
    }
}
