/*
 * Dialog click listener that holds one Intent, fixed when the listener is built. On a click it
 * hands that Intent, the dialog and the clicked index to MainPlayer.startIntentSafely.
 */
package com.net.liveblob.helpers;

import android.content.DialogInterface;
import android.content.Intent;

import com.net.liveblob.playertype.MainPlayer;

public final class PopupIntentClickListener implements DialogInterface.OnClickListener {
    private final Intent intent;
    private final MainPlayer player;

    public PopupIntentClickListener(MainPlayer player, Intent intent) {
        this.player = player;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        player.startIntentSafely(this.intent, dialog, which);
    }
}
