/*
 * Turns a dialog button press into an ACTION_VIEW intent for the Play Store details page of the
 * captured package. The intent is built fresh on each click and handed, with the dialog and button
 * index, to PlayerLauncher.startIntentQuietly.
 */
package com.ads.request;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialog button that opens the store page of the package captured at construction through
 * PlayerLauncher.startIntentQuietly.
 */
public final class InstallClickListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final String packageName;

    public InstallClickListener(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The package name is appended as the id query value without escaping.
        Uri storePage = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
        PlayerLauncher.startIntentQuietly(context, new Intent(Intent.ACTION_VIEW, storePage), dialog, which);
    }
}
