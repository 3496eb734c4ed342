/*
 * Click listener that sends each clicked view, unchanged, to onCloseClick on the captured
 * PopupPlayer; it keeps no state beyond that reference.
 */
package com.net.liveblob.helpers;

import android.view.View;

import com.net.liveblob.playertype.PopupPlayer;

public final class PopupPlayerClickListener implements View.OnClickListener {
    private final PopupPlayer popup;

    public PopupPlayerClickListener(PopupPlayer popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        popup.onCloseClick(view);
    }
}
