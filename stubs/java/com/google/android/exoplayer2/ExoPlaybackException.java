// Stand-in for ExoPlayer 2's ExoPlaybackException: the error SimpleExoPlayer hands to
// Player.EventListener.onPlayerError when a source can't be opened.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    private static final long serialVersionUID = 1L;

    ExoPlaybackException(IOException cause) {
        super(cause.getMessage(), cause);
    }
}
