/*
 * Dialog cancel listener that passes the cancelled dialog to Splash.onServerErrorCancelled. Cancel
 * fires on a back press, an outside touch or cancel(), but not on a plain dismiss.
 */
package com.net.liveblob.helpers;

import android.content.DialogInterface;

import com.net.liveblob.activity.Splash;

public final class SplashCancelListener implements DialogInterface.OnCancelListener {
    private final Splash splash;

    public SplashCancelListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        splash.onServerErrorCancelled(dialog);
    }
}
