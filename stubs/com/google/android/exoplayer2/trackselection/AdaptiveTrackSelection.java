// Stand-in for ExoPlayer 2.x before 2.12 (not served here): only the members this app calls.
// It keeps the player state only; decoding and rendering video is a real player's job.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * Track selection that follows the measured bandwidth.
 */
public class AdaptiveTrackSelection {

    public static final class Factory {

        private final DefaultBandwidthMeter bandwidthMeter;

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
