/*
 * List item click listener that passes the adapter view, row view, position and row id unchanged
 * to MainPlayer.onMediaItemClick. It keeps no state beyond the player it was built with.
 */
package com.net.liveblob.helpers;

import android.view.View;
import android.widget.AdapterView;

import com.net.liveblob.playertype.MainPlayer;

/**
 * Forwards item clicks to MainPlayer
 */

public final class MainPlayerItemClickListener implements AdapterView.OnItemClickListener {
    private final MainPlayer player;

    public MainPlayerItemClickListener(MainPlayer player) {
        this.player = player;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        player.onMediaItemClick(parent, view, position, rowId);
    }
}
