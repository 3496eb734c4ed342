/*
 * Key listener that delegates every key event to WebPlayer.handleBackKey and returns its result;
 * under Android's key dispatch, returning true marks the event as consumed.
 */
package com.net.liveblob.helpers;

import android.view.KeyEvent;
import android.view.View;

import com.net.liveblob.playertype.WebPlayer;

public final class WebPlayerKeyListener implements View.OnKeyListener {
    private final WebPlayer webPlayer;

    public WebPlayerKeyListener(WebPlayer webPlayer) {
        this.webPlayer = webPlayer;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        return webPlayer.handleBackKey(view, keyCode, event);
    }
}
