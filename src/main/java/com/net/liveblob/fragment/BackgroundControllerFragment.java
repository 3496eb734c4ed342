/*
 * Shows a small bar with the name and description of the media playing in the BackgroundPlayer
 * service, and lets the user stop that service. While the fragment is resumed, it listens for a
 * status broadcast and shows or hides the bar based on it. On each resume it also checks whether
 * the service is running and fills the bar from BackgroundPlayer's static fields, because
 * broadcasts sent while the fragment was paused are not received. The views are looked up in
 * onCreateView, so updateVisibility, stopPlayback and the receiver all need that to have run
 * first.
 */
package com.net.liveblob.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.net.liveblob.R;
import com.net.liveblob.playertype.BackgroundPlayer;
import com.ads.request.AppUtils;

public class BackgroundControllerFragment extends Fragment {
    private RelativeLayout controllerLayout;
    private TextView mediaNameView;
    private TextView descriptionView;
    /**
     * One receiver instance is kept so that onPause unregisters the same object that onResume
     * registered.
     */
    private BroadcastReceiver statusReceiver = new StatusReceiver();

    private void updateVisibility(Context context) {
        int visibility;
        // When the service is not running, the old texts stay in the views and are only hidden.
        if (AppUtils.isServiceRunning(context, BackgroundPlayer.class)) {
            mediaNameView.setText(BackgroundPlayer.mediaName);
            descriptionView.setText(BackgroundPlayer.description);
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        controllerLayout.setVisibility(visibility);
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getContext();
        if (context != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, for example if onResume found no context, and the catch keeps that
                // from failing the pause.
                context.unregisterReceiver(statusReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter();
            // For a package named com.example the action is
            // "com.example.receiver.backgroundPlayerStatus", and the player must broadcast exactly
            // this string.
            intentFilter.addAction(context.getPackageName() + ".receiver.backgroundPlayerStatus");
            // Only this app's player may drive the bar.
            AppUtils.registerAppReceiver(context, statusReceiver, intentFilter);
            // Brings the bar in line with the service's current state right away, without waiting
            // for the next broadcast.
            updateVisibility(context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_backgroundcontroller, container, false);
        controllerLayout = view.findViewById(R.id.BackgroundControllerRelativeLayout);
        ImageButton stopButton = view.findViewById(R.id.playButton);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback(v);
            }
        });
        mediaNameView = view.findViewById(R.id.MediaName);
        descriptionView = view.findViewById(R.id.Description);
        return view;
    }

    public void stopPlayback(View view) {
        Context context = getContext();
        if (context != null) {
            context.stopService(new Intent(getContext(), BackgroundPlayer.class));
        }
        // The bar is hidden at once, without waiting for the service's "stopped" broadcast, and it
        // is hidden even when there is no context to stop the service with.
        controllerLayout.setVisibility(View.GONE);
    }

    class StatusReceiver extends BroadcastReceiver {
        StatusReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing Status extra counts as stopped, and any value other than "stopped" shows
            // the bar.
            if (intent.getStringExtra("Status") == null || intent.getStringExtra("Status").equals("stopped")) {
                controllerLayout.setVisibility(View.GONE);
            } else {
                controllerLayout.setVisibility(View.VISIBLE);
            }

            // The texts are set on every broadcast, including when hiding, so a missing extra
            // leaves the view empty.
            mediaNameView.setText(intent.getStringExtra("MediaName"));
            descriptionView.setText(intent.getStringExtra("FullTitle"));

        }
    }
}
