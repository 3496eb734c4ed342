/*
 * Routes a click to AdReq.showProviderLayout with the form pane and the provider pane fixed at
 * construction. It is the counterpart of BackClickListener, which sends the same pair to
 * showFormLayout.
 */
package com.ads.request;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Forwards the consent form's details click to AdReq.showProviderLayout, with the two panes
 * captured at construction.
 */
public final class DetailsClickListener implements View.OnClickListener {
    private final LinearLayout consentForm;
    private final RelativeLayout providerLayout;

    public DetailsClickListener(LinearLayout consentForm, RelativeLayout providerLayout) {
        this.consentForm = consentForm;
        this.providerLayout = providerLayout;
    }

    @Override
    public final void onClick(View view) {
        AdReq.showProviderLayout(consentForm, providerLayout, view);
    }
}
