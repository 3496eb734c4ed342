// Stand-in for ExoPlayer 2's DefaultBandwidthMeter: only constructed and handed to
// AdaptiveTrackSelection.Factory; nothing is measured.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
    public DefaultBandwidthMeter() {
    }
}
