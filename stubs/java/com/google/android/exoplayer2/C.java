// Stand-in for ExoPlayer 2's C: only the constant the stand-in player hands out for an unknown
// (live) duration.
package com.google.android.exoplayer2;

public final class C {
    /** A negative value, so "position < duration" never holds for a live stream. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
