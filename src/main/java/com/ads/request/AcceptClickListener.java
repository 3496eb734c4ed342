/*
 * Binds a View click to AdReq.onConsentAccepted, passing the captured dialog, consent information
 * and callback, then the clicked view. The listener keeps no state beyond these, so every click
 * repeats the same call.
 */
package com.ads.request;

import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;

/**
 * Forwards the consent form's accept click to AdReq.onConsentAccepted, with the dialog, consent
 * information and callback captured at construction.
 */
public final class AcceptClickListener implements View.OnClickListener {
    /**
     * All three fields are fixed at construction, so one instance always reports to the same
     * dialog and the same callback.
     */
    private final AlertDialog dialog;
    private final ConsentInformation consentInformation;
    private final Handler.Callback callback;

    public AcceptClickListener(AlertDialog dialog, ConsentInformation consentInformation, Handler.Callback callback) {
        this.dialog = dialog;
        this.consentInformation = consentInformation;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        AdReq.onConsentAccepted(dialog, consentInformation, callback, view);
    }
}
