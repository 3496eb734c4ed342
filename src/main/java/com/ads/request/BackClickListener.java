/*
 * Routes a click to AdReq.showFormLayout with the form pane and the provider pane fixed at
 * construction, so every click passes the same pair followed by the clicked view.
 */
package com.ads.request;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Forwards the consent form's back click to AdReq.showFormLayout, with the two panes captured at
 * construction.
 */
public final class BackClickListener implements View.OnClickListener {
    private final LinearLayout consentForm;
    private final RelativeLayout providerLayout;

    public BackClickListener(LinearLayout consentForm, RelativeLayout providerLayout) {
        this.consentForm = consentForm;
        this.providerLayout = providerLayout;
    }

    @Override
    public final void onClick(View view) {
        // The argument order is form pane, provider pane, then view, the same order
        // DetailsClickListener uses for showProviderLayout.
        AdReq.showFormLayout(consentForm, providerLayout, view);
    }
}
