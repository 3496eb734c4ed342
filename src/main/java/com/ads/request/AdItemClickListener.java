/*
 * Forwards each item tap from an adapter view to AdReq.openProviderUrl, adding the activity and
 * provider list captured at construction.
 */
package com.ads.request;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.media.adapter.ProviderItem;

import java.util.List;

public final class AdItemClickListener implements AdapterView.OnItemClickListener {
    private final Activity activity;
    private final List<ProviderItem> items;

    public AdItemClickListener(Activity activity, List<ProviderItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is held by reference, so any later change to it is seen on the next tap.
        AdReq.openProviderUrl(activity, items, parent, view, position, id);
    }
}
