/*
 * Dialog click listener that passes the dialog and the clicked button or item index to
 * Main.onMainMenuChoice, which interprets the index.
 */
package com.net.liveblob.helpers;

import android.content.DialogInterface;

import com.net.liveblob.activity.Main;

public final class MainMenuClickListener implements DialogInterface.OnClickListener {
    private final Main main;

    public MainMenuClickListener(Main main) {
        this.main = main;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        main.onMainMenuChoice(dialog, which);
    }
}
