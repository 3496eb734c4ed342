/*
 * Routes a dialog button press, with its dialog and button index, to PlayerLauncher.doNothing.
 * Having no fields, the single instance can be given to any number of dialogs at once.
 */
package com.ads.request;

import android.content.DialogInterface;

/**
 * Dialog button that only closes its dialog: the click goes to PlayerLauncher.doNothing.
 */
public final class DismissListener implements DialogInterface.OnClickListener {

    /**
     * A stateless shared instance. The private constructor keeps it the only one.
     */
    public static final DismissListener instance = new DismissListener();

    private DismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PlayerLauncher.doNothing(dialog, which);
    }
}
