/*
 * Dialog cancel listener that passes the cancelled dialog to Splash.onDialogCancelled, so Splash
 * can react when the user backs out instead of pressing a button.
 */
package com.net.liveblob.helpers;

import android.content.DialogInterface;

import com.net.liveblob.activity.Splash;

public final class SplashDialogCancelListener implements DialogInterface.OnCancelListener {
    private final Splash splash;

    public SplashDialogCancelListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        splash.onDialogCancelled(dialog);
    }
}
