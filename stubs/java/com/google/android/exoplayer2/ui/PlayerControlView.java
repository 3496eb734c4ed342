// Stand-in for ExoPlayer 2's PlayerControlView: only its VisibilityListener, which PlayerView
// tells when its (stand-in) controller shows or hides.
package com.google.android.exoplayer2.ui;

public final class PlayerControlView {
    private PlayerControlView() {
    }

    public interface VisibilityListener {
        /** View.VISIBLE when the controller shows, View.GONE when it hides. */
        void onVisibilityChange(int visibility);
    }
}
