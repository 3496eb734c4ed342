package com.net.liveblob.helpers;

import android.content.DialogInterface;

import com.net.liveblob.activity.Main;
import com.media.adapter.ConfigRecord;

/**
 * Captures a ConfigRecord and four strings when the dialog is built, so onPlayerChoice receives
 * them together with the chosen index.
 */
public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    private final String valueA;
    private final String valueB;
    private final String valueC;
    private final String valueD;
    private final Main main;
    private final ConfigRecord target;

    public MainDialogClickListener(Main main, ConfigRecord target, String valueA, String valueB, String valueC, String valueD) {
        this.main = main;
        this.target = target;
        this.valueA = valueA;
        this.valueB = valueB;
        this.valueC = valueC;
        this.valueD = valueD;
    }

    /**
     * The argument order differs from the constructor: target comes first, then the four values,
     * then the dialog and which.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        main.onPlayerChoice(target, valueA, valueB, valueC, valueD, dialog, which);
    }
}
