/*
 * Runnable holding a MainPlayer and a ProgressDialog; on run it passes that same dialog to the
 * player's showAdAndDismiss, with both references fixed at construction and not checked for null.
 */
package com.net.liveblob.helpers;

import android.app.ProgressDialog;

import com.net.liveblob.playertype.MainPlayer;

public final class MainPlayerDialogRunnable implements Runnable {
    private final MainPlayer player;
    private final ProgressDialog dialog;

    public MainPlayerDialogRunnable(MainPlayer player, ProgressDialog dialog) {
        this.player = player;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        player.showAdAndDismiss(dialog);
    }
}
