/*
 * Holds a URL fixed at construction and, on a dialog click, passes it first, followed by the
 * dialog and the clicked button index, to Splash.onUpdateClick.
 */
package com.net.liveblob.helpers;

import android.content.DialogInterface;

import com.net.liveblob.activity.Splash;

/**
 * Click listener that passes a URL to Splash
 */

public final class SplashUrlClickListener implements DialogInterface.OnClickListener {
    private final Splash splash;
    private final String url;

    public SplashUrlClickListener(Splash splash, String url) {
        this.splash = splash;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        splash.onUpdateClick(this.url, dialog, which);
    }
}
