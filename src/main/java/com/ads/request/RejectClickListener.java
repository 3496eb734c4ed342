/*
 * Binds a View click to AdReq.onConsentRejected with the captured dialog, consent information and
 * callback, then the clicked view. It is the reject counterpart of AcceptClickListener, identical
 * apart from the AdReq method it calls.
 */
package com.ads.request;

import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;

/**
 * Forwards the consent form's reject click to AdReq.onConsentRejected, with the dialog, consent
 * information and callback captured at construction.
 */
public final class RejectClickListener implements View.OnClickListener {
    private final AlertDialog dialog;
    private final ConsentInformation consentInformation;
    private final Handler.Callback callback;

    public RejectClickListener(AlertDialog dialog, ConsentInformation consentInformation, Handler.Callback callback) {
        this.dialog = dialog;
        this.consentInformation = consentInformation;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        AdReq.onConsentRejected(dialog, consentInformation, callback, view);
    }
}
