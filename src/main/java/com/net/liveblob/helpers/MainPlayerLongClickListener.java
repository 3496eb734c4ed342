/*
 * Long-click listener for list items that passes the click details to
 * MainPlayer.onMediaItemLongClick and returns its result, where true tells Android the long click
 * was consumed so no normal item click follows.
 */
package com.net.liveblob.helpers;

import android.view.View;
import android.widget.AdapterView;

import com.net.liveblob.playertype.MainPlayer;

public final class MainPlayerLongClickListener implements AdapterView.OnItemLongClickListener {
    private final MainPlayer player;

    public MainPlayerLongClickListener(MainPlayer player) {
        this.player = player;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
        return player.onMediaItemLongClick(parent, view, position, rowId);
    }
}
