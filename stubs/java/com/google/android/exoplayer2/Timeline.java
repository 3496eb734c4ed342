// Stand-in for ExoPlayer 2's Timeline: only a type for Player.EventListener.onTimelineChanged;
// the stand-in player never reports a timeline.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
