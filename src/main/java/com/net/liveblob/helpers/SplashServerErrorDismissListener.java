/*
 * Dialog click listener that passes the dialog and the clicked button index to
 * Splash.onServerErrorDismissed when the button it is attached to is pressed.
 */
package com.net.liveblob.helpers;

import android.content.DialogInterface;

import com.net.liveblob.activity.Splash;

public final class SplashServerErrorDismissListener implements DialogInterface.OnClickListener {
    private final Splash splash;

    public SplashServerErrorDismissListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        splash.onServerErrorDismissed(dialog, which);
    }
}
