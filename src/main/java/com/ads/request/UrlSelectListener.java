/*
 * Takes the text given by a DraggableView source selection and forwards it, with the stored
 * preferences and context, to AdReq.sendFeedback.
 */
package com.ads.request;

import android.content.Context;
import android.content.SharedPreferences;

public final class UrlSelectListener implements DraggableView.DragCallbacks.SourceCallback {
    private final SharedPreferences preferences;
    private final Context context;

    public UrlSelectListener(SharedPreferences preferences, Context context) {
        this.preferences = preferences;
        this.context = context;
    }

    @Override
    public final void onSourceSelected(String feedback) {
        AdReq.sendFeedback(preferences, context, feedback);
    }
}
