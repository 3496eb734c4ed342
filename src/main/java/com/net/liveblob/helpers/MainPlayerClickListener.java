/*
 * Dialog click listener that sends the dialog and the clicked button or item index to
 * MainPlayer.onMenuSelected, which acts on that index.
 */
package com.net.liveblob.helpers;

import android.content.DialogInterface;

import com.net.liveblob.playertype.MainPlayer;

public final class MainPlayerClickListener implements DialogInterface.OnClickListener {
    private final MainPlayer player;

    public MainPlayerClickListener(MainPlayer player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        player.onMenuSelected(dialog, which);
    }
}
