/*
 * Dialog click listener that sends the dialog and the chosen button or item index to
 * MainPlayer.onCategorySelected, which acts on that index.
 */
package com.net.liveblob.helpers;

import android.content.DialogInterface;

import com.net.liveblob.playertype.MainPlayer;

public final class MainPlayerCategoryClickListener implements DialogInterface.OnClickListener {
    private final MainPlayer player;

    public MainPlayerCategoryClickListener(MainPlayer player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        player.onCategorySelected(dialog, which);
    }
}
