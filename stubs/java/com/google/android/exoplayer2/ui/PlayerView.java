// Stand-in for ExoPlayer 2's PlayerView: a FrameLayout usable in layouts that shows no video. Its
// controller has no views, only a shown/hidden state: showController() shows it (when the
// controller is in use), a tap on the view, the show timeout or setUseController(false) hides it,
// and each change goes to the visibility listener. Taps while it is hidden are not consumed, so
// they reach the activity.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;

    private boolean useController = true;
    private boolean controllerVisible;
    private int controllerShowTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;
    private PlayerControlView.VisibilityListener visibilityListener;
    /** The main looper's, so the timeout runs whether or not the view is attached. */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hideController();
        }
    };

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** There is no picture or control to drive. */
    public void setPlayer(Player player) {
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) {
            hideController();
        }
    }

    public void showController() {
        if (!useController) {
            return;
        }
        handler.removeCallbacks(hideAction);
        if (!controllerVisible) {
            controllerVisible = true;
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(View.VISIBLE);
            }
        }
        if (controllerShowTimeoutMs > 0) {
            handler.postDelayed(hideAction, controllerShowTimeoutMs);
        }
    }

    /** Zero or less keeps the controller up until it is hidden. */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /** There is no video to fit. */
    public void setResizeMode(int resizeMode) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While hidden, a touch goes to FrameLayout and never shows the controller, unlike
        // ExoPlayer's PlayerView, which shows it on a tap when a player is set.
        if (!controllerVisible) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            hideController();
        }
        return true;
    }

    private void hideController() {
        handler.removeCallbacks(hideAction);
        if (controllerVisible) {
            controllerVisible = false;
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(View.GONE);
            }
        }
    }
}
