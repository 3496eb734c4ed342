/*
 * Runs a foreground service that shows a floating, draggable video overlay above other apps and
 * plays media whose URL, type, headers, user agent and title it reads from the "DB" shared
 * preferences on each start. onStartCommand posts a notification whose tap broadcasts a stop
 * action, inflates the overlay, builds an ExoPlayer and passes it with the media data to
 * AdReq.prepareAndPlay. The close button, StopReceiver, player errors and ended streams call
 * stopService, and onDestroy then releases the player, removes the overlay and unregisters both
 * receivers. PhoneStateReceiver pauses playback during calls and resumes it afterwards, using
 * callPaused and the static lastCallState. The drag and player listeners use layoutParams,
 * windowManager, popupView and progressBar, so onStartCommand must set these before either
 * listener fires.
 */
package com.net.liveblob.playertype;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.net.liveblob.R;
import com.net.liveblob.helpers.PopupPlayerVisibilityListener;
import com.net.liveblob.helpers.PopupPlayerClickListener;
import com.ads.request.AdReq;
import com.ads.request.AppUtils;

public class PopupPlayer extends Service {
    /**
     * Binding is not supported, so the service runs only through startService and stops through
     * stopService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private SimpleExoPlayer player;
    private ProgressBar progressBar;
    /**
     * Filled from preferences in onStartCommand and reused by PlayerEventListener on STATE_ENDED
     * to prepare the same stream again.
     */
    private String mediaUrl, mediaType, headers, userAgent;
    private ImageButton closeButton;
    private ImageButton dragButton;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View popupView;
    /**
     * Set only when a ringing or offhook state paused a playing player, so the later IDLE state
     * resumes playback only in that case.
     */
    private boolean callPaused = false;

    /**
     * Static, so it outlives a single service instance; the receiver compares each broadcast
     * against it and ignores a state it has already handled.
     */
    private static String lastCallState;

    /**
     * Any value other than VISIBLE, such as INVISIBLE, hides both buttons with GONE so they take
     * no space; the buttons must already have been looked up by onStartCommand.
     */
    public void setControlsVisibility(int visibility) {
        closeButton.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
        dragButton.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /**
     * Stopping the service leads to onDestroy, which removes the overlay and releases the player.
     */
    public void onCloseClick(View view){
        stopService(new Intent(PopupPlayer.this, PopupPlayer.class));
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is null when the media URL was empty or no inflater was available.
        if (player != null) {
            player.stop();
            player.release();
        }
        // Guards against removing an overlay that was never added.
        if (windowManager != null && popupView != null) {
            windowManager.removeView(popupView);
        }
        // Clearing the shared state lets the next service instance react to the first call state
        // it receives, even if it matches the last one seen here.
        if (lastCallState != null && !lastCallState.equals(""))
            lastCallState = "";
        // unregisterReceiver throws if the receiver is not registered, so each call is guarded and
        // the failure only logged.
        try {
            unregisterReceiver(stopReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(phoneStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    /**
     * Created once per service instance, so the same receiver objects are registered in
     * onStartCommand and unregistered in onDestroy.
     */
    BroadcastReceiver stopReceiver = new StopReceiver(PopupPlayer.this);

    BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();

    /**
     * Receives the stop broadcast sent by the notification's content intent and stops the service
     * through the receiving context.
     */
    class StopReceiver extends BroadcastReceiver {
        StopReceiver(PopupPlayer service) {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            context.stopService(new Intent(context, PopupPlayer.class));
        }
    }

    class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String state = extras.getString(TelephonyManager.EXTRA_STATE);
                    // Repeated broadcasts of the same state are ignored, so each transition is
                    // handled once.
                    if (state != null && !state.equals(lastCallState)) {
                        lastCallState = state;
                        if (player != null) {
                            // Ringing pauses only a player that is actually playing and records
                            // that in callPaused.
                            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                                if (player.getPlayWhenReady()) {
                                    callPaused = true;
                                    player.setPlayWhenReady(false);
                                    Toast.makeText(context, context.getString(R.string.player_Paused), Toast.LENGTH_LONG).show();
                                }
                            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                                // Keeps callPaused if ringing already set it, or sets it when an
                                // outgoing call goes straight to offhook while playing: ringing
                                // then offhook gives true || false = true, and a direct offhook
                                // during playback gives false || true = true.
                                callPaused = callPaused || player.getPlayWhenReady();
                                player.setPlayWhenReady(false);
                            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) && callPaused) {
                                // IDLE resumes only playback that the call paused, so a pause
                                // made before the call stays.
                                callPaused = false;
                                player.setPlayWhenReady(true);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Missing keys default to "", and an empty URL makes the service stop itself further
            // down.
            String mediaName = getSharedPreferences("DB", MODE_PRIVATE).getString("PopupPlayer_MediaName", "");
            mediaUrl = getSharedPreferences("DB", MODE_PRIVATE).getString("PopupPlayer_MediaUrl", "");
            mediaType = getSharedPreferences("DB", MODE_PRIVATE).getString("PopupPlayer_MediaType", "");
            headers = getSharedPreferences("DB", MODE_PRIVATE).getString("PopupPlayer_Headers", "");
            userAgent = getSharedPreferences("DB", MODE_PRIVATE).getString("PopupPlayer_UserAgent", "");
            String channelId = "PopupPlayer";
            // The broadcast action matches the filter used when stopReceiver is registered, so
            // tapping the notification stops playback.
            PendingIntent stopIntent = PendingIntent.getBroadcast(this, 0, new Intent(getPackageName() + ".receiver.PopupPlayerStop"), PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            builder.setContentTitle(mediaName);
            builder.setContentText(getString(R.string.standoutplayer_NotificationMessage));
            builder.setSmallIcon(R.drawable.ic_stat_popupplayer);
            builder.setAutoCancel(true);
            builder.setContentIntent(stopIntent);
            builder.setOnlyAlertOnce(true);
            builder.setWhen(System.currentTimeMillis());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            // On Android O and later the notification needs its channel to exist before it can be
            // shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    String channelName = "Popup Player";
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            Notification notification = builder.build();
            // FLAG_NO_CLEAR stops the user from dismissing the notification while the service
            // runs.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(2, notification);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // A second start replaces the overlay and the player of the first.
                if (popupView != null)
                    windowManager.removeView(popupView);
                if (player != null) {
                    player.release();
                    player = null;
                }
                popupView = inflater.inflate(R.layout.popup_player, null);
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                // TYPE_APPLICATION_OVERLAY is required from Android O, and TYPE_PHONE is used
                // before it; FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                else
                    layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                // With START|TOP gravity, x and y are pixel offsets from the top-left corner, so
                // the overlay starts 5 px in from both edges.
                layoutParams.gravity = Gravity.START | Gravity.TOP;
                layoutParams.x = 5;
                layoutParams.y = 5;
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // Uses the shorter screen side so the width does not depend on orientation: on a
                // 1080x1920 screen, 1080 is taken and the overlay is 2 * 1080 / 3 = 720 px wide.
                int width = displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.heightPixels : displayMetrics.widthPixels;
                layoutParams.width = 2 * width / 3;
                windowManager.addView(popupView, layoutParams);
                closeButton = popupView.findViewById(R.id.closeButton);
                closeButton.setOnClickListener(new PopupPlayerClickListener(this));
                dragButton = popupView.findViewById(R.id.dragButton);
                dragButton.setOnTouchListener(new DragTouchListener());
                // With no URL the overlay is shown but the service stops at once, and onDestroy
                // removes it again.
                if (mediaUrl.equals("")) {
                    Intent stop = new Intent(this, PopupPlayer.class);
                    stopService(stop);
                } else {
                    progressBar = popupView.findViewById(R.id.progressBar);
                    PlayerView playerView = popupView.findViewById(R.id.playerView);
                    playerView.requestFocus();
                    playerView.setControllerVisibilityListener(new PopupPlayerVisibilityListener(this));
                    // Adaptive track selection picks video quality from the bandwidth measured by
                    // the meter.
                    TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
                    TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                    player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
                    // The listener drives the progress bar and decides whether to stop or restart
                    // when playback ends or fails.
                    player.addListener(new PlayerEventListener());
                    playerView.setPlayer(player);
                    AdReq.prepareAndPlay(this, player, mediaUrl, mediaType, headers, userAgent, "true");
                    AppUtils.registerAppReceiver(this, stopReceiver, new IntentFilter(getPackageName() + ".receiver.PopupPlayerStop"));
                    registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
                }
            } else {
                Intent stop = new Intent(this, PopupPlayer.class);
                stopService(stop);
            }
            AppUtils.registerAppReceiver(this, stopReceiver, new IntentFilter(getPackageName() + ".receiver.PopupPlayerStop"));
            registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it; a
        // restart with a null intent would skip all setup anyway.
        return START_NOT_STICKY;
    }

    /**
     * Moves the overlay by the distance the finger travelled since ACTION_DOWN: down at raw (100,
     * 200) with the window at (5, 5), then a move to (130, 260), puts the window at (35, 65).
     */
    class DragTouchListener implements View.OnTouchListener {
        private int initialX, initialY;
        private float touchX, touchY;
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    initialX = layoutParams.x;
                    initialY = layoutParams.y;
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int x = initialX + (int) (event.getRawX() - touchX);
                    int y = initialY + (int) (event.getRawY() - touchY);
                    layoutParams.x = x;
                    layoutParams.y = y;
                    windowManager.updateViewLayout(popupView, layoutParams);
                // ACTION_MOVE falls through here, so move events are consumed too; any other
                // action returns false.
                case MotionEvent.ACTION_UP:
                    return true;
            }
            return false;
        }
    }

    class PlayerEventListener implements Player.EventListener {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        /**
         * Any playback error closes the overlay.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Intent stop = new Intent(PopupPlayer.this, PopupPlayer.class);
            stopService(stop);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // IDLE and BUFFERING show the spinner, and READY hides it only when playback is
            // requested, so a paused but ready player keeps the spinner visible.
            switch (playbackState) {
                case Player.STATE_IDLE:
                case Player.STATE_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_READY:
                    if (playWhenReady)
                        progressBar.setVisibility(View.GONE);
                    break;
                case Player.STATE_ENDED:
                    // The guessed file name decides the outcome: a URL ending in "live.ts" or
                    // ".bin" is prepared again and keeps playing, while any other stream closes
                    // the service when it ends.
                    String fileName = URLUtil.guessFileName(mediaUrl, null, null);
                    if (!fileName.endsWith(".bin") && !fileName.endsWith(".ts")) {
                        Intent stop = new Intent(PopupPlayer.this, PopupPlayer.class);
                        stopService(stop);
                    } else {
                        AdReq.prepareAndPlay(PopupPlayer.this, player, mediaUrl, mediaType, headers, userAgent, "true");
                    }
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }
    }
}
