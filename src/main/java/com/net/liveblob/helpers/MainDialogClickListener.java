/*
 * Dialog click listener that carries one media item's details, namely a ConfigRecord, URL, type,
 * headers and user agent. On a click it passes them, together with the dialog and the chosen
 * button or item index, to Main.onPlayerChoice.
 */
package com.net.liveblob.helpers;

import android.content.DialogInterface;

import com.net.liveblob.activity.Main;
import com.media.adapter.ConfigRecord;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    private final String mediaUrl;
    private final String mediaType;
    private final String headers;
    private final String userAgent;
    private final Main main;
    private final ConfigRecord target;

    /**
     * The values are captured when the dialog is built, and a later click uses them as they were
     * at that time.
     */
    public MainDialogClickListener(Main main, ConfigRecord target, String mediaUrl, String mediaType, String headers, String userAgent) {
        this.main = main;
        this.target = target;
        this.mediaUrl = mediaUrl;
        this.mediaType = mediaType;
        this.headers = headers;
        this.userAgent = userAgent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        main.onPlayerChoice(target, mediaUrl, mediaType, headers, userAgent, dialog, which);
    }
}
