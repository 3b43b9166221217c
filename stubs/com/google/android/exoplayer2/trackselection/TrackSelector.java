// Stand-in for ExoPlayer 2.x before 2.12 (not served here): only the members this app calls.
// It keeps the player state only; decoding and rendering video is a real player's job.
package com.google.android.exoplayer2.trackselection;

/**
 * Chooses which tracks of the media a player plays.
 */
public abstract class TrackSelector {
}
