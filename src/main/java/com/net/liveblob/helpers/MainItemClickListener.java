/*
 * List item click listener that passes the adapter view, clicked row view, position and row id
 * straight to Main.onCategorySelected, so Main decides what each position means.
 */
package com.net.liveblob.helpers;

import android.view.View;
import android.widget.AdapterView;

import com.net.liveblob.activity.Main;

public final class MainItemClickListener implements AdapterView.OnItemClickListener {
    private final Main main;

    public MainItemClickListener(Main main) {
        this.main = main;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        main.onCategorySelected(parent, view, position, id);
    }
}
