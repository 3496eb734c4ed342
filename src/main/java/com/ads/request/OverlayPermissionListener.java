/*
 * Holds a ready-made intent and, on a button press, passes it with the context, dialog and button
 * index to PlayerLauncher.startIntentQuietly. Unlike InstallClickListener it builds nothing
 * itself, so the caller chooses the intent.
 */
package com.ads.request;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog button that starts the overlay permission settings intent captured at construction
 * through PlayerLauncher.startIntentQuietly.
 */
public final class OverlayPermissionListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final Intent intent;

    public OverlayPermissionListener(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PlayerLauncher.startIntentQuietly(context, intent, dialog, which);
    }
}
