/*
 * Dialog click listener that passes the dialog and the clicked button or item index to
 * Main.onOptionChoice, which acts on that index.
 */
package com.net.liveblob.helpers;

import android.content.DialogInterface;

import com.net.liveblob.activity.Main;

public final class MainOptionClickListener implements DialogInterface.OnClickListener {
    private final Main main;

    public MainOptionClickListener(Main main) {
        this.main = main;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        main.onOptionChoice(dialog, which);
    }
}
