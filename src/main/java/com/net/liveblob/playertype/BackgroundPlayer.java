/*
 * A service that plays one media stream with ExoPlayer when no player screen is shown, and stays
 * in the foreground with a notification. onStartCommand reads the media from the intent and posts
 * the notification. Only on a start with a URL and no existing player does it register the stop
 * and phone-state receivers, create the player and begin. Calls, the player's end and error
 * events, and a tap on the notification either change playback or stop the service. onDestroy
 * releases the player and receivers and broadcasts "stopped". mediaName and description are
 * static, so they are shared across the process.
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
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ads.request.AdReq;
import com.ads.request.AppUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.net.liveblob.R;

/**
 * Foreground service that plays the start intent's media without a screen. Its state goes out as
 * the "<package>.receiver.backgroundPlayerStatus" broadcast that BackgroundControllerFragment shows.
 */
public class BackgroundPlayer extends Service {
    /**
     * These static values outlive the service. After it stops they keep the last title until the
     * next start replaces them.
     */
    public static String mediaName = "";
    public static String description = "";
    private SimpleExoPlayer player;
    private String mediaUrl, mediaType, headers, userAgent;
    private String lastCallState;
    /**
     * Both receivers are created with the service but registered only when a player is made.
     */
    BroadcastReceiver stopReceiver = new StopReceiver();
    BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            mediaName = intent.getStringExtra("MediaName");
            description = getString(R.string.backgroundplayer_Playing);
            mediaUrl = intent.getStringExtra("MediaUrl");
            mediaType = intent.getStringExtra("MediaType");
            headers = intent.getStringExtra("Headers");
            userAgent = intent.getStringExtra("UserAgent");
            // Tapping the notification broadcasts the stop action stopReceiver listens for.
            PendingIntent stopIntent = PendingIntent.getBroadcast(this, 0, new Intent(getPackageName() + ".receiver.BackgroundPlayerStop"), PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "BackgroundPlayer");
            builder.setContentTitle(mediaName);
            builder.setContentText(getString(R.string.backgroundplayer_NotificationMessage));
            builder.setSmallIcon(R.drawable.ic_stat_notification);
            builder.setAutoCancel(true);
            builder.setContentIntent(stopIntent);
            builder.setOnlyAlertOnce(true);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            // Notification channels exist only from Android O. Creating a channel that already
            // exists changes nothing, so every start can make this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null)
                    notificationManager.createNotificationChannel(new NotificationChannel("BackgroundPlayer", "Background Player", NotificationManager.IMPORTANCE_MIN));
            }
            Notification notification = builder.build();
            // FLAG_NO_CLEAR keeps the notification from being cleared along with the others while
            // it is posted.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            // startForeground runs before the URL check, so every start gets a foreground
            // notification, even on the path that stops at once.
            startForeground(3, notification);
            if (mediaUrl == null || mediaUrl.equals("")) {
                stopSelf();
            } else if (player == null) {
                AppUtils.registerAppReceiver(this, stopReceiver, new IntentFilter(getPackageName() + ".receiver.BackgroundPlayerStop"));
                registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
                player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())));
                player.addListener(new PlayerEventListener());
                // AutoStart becomes the string "true" only when it is exactly "true". Null or any
                // other value becomes "false".
                AdReq.prepareAndPlay(this, player, mediaUrl, mediaType, headers, userAgent, String.valueOf("true".equals(intent.getStringExtra("AutoStart"))));
                // "playing" is sent as soon as preparation is requested, before any buffering.
                sendStatus("playing");
            }
        }
        // START_NOT_STICKY: the system does not recreate the service on its own after a kill.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // Unregistering throws when onStartCommand registered nothing (null intent or no URL).
        try {
            unregisterReceiver(stopReceiver);
            unregisterReceiver(phoneStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopForeground(true);
        // Sent on every destroy, including when playback never started.
        sendStatus("stopped");
    }

    private void sendStatus(String status) {
        Intent intent = new Intent(getPackageName() + ".receiver.backgroundPlayerStatus");
        intent.putExtra("Status", status);
        intent.putExtra("MediaName", mediaName);
        intent.putExtra("FullTitle", description);
        sendBroadcast(intent);
    }

    class StopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // stopService leads to onDestroy, which releases the player and broadcasts "stopped".
            context.stopService(new Intent(context, BackgroundPlayer.class));
        }
    }

    /**
     * Pauses while a call rings or is active and resumes when the line goes idle; only a change of
     * state is acted on.
     */
    class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // lastCallState starts as null, so the first real state is always acted on. For
            // example, a first IDLE sets playWhenReady to true.
            if (state == null || state.equals(lastCallState) || player == null)
                return;
            lastCallState = state;
            // A ring pauses playback only if it is playing, and shows a toast. OFFHOOK sets
            // playWhenReady false and IDLE sets it true. So ringing, then off-hook, then idle
            // pauses, stays paused, then plays again.
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                    Toast.makeText(context, context.getString(R.string.player_Paused), Toast.LENGTH_LONG).show();
                }
            } else {
                player.setPlayWhenReady(state.equals(TelephonyManager.EXTRA_STATE_IDLE));
            }
        }
    }

    /**
     * An error stops the service. At the end, .ts and .bin files are played again and other media
     * stop it.
     */
    class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Any playback error ends the service, and onDestroy then reports "stopped".
            stopSelf();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_ENDED) {
                // The name comes from the URL, for example ".../live/stream.ts" gives "stream.ts".
                // A URL without an extension comes back from guessFileName with a ".bin" name, so
                // it is played again as well.
                String fileName = URLUtil.guessFileName(mediaUrl, null, null);
                if (fileName.endsWith(".bin") || fileName.endsWith(".ts"))
                    AdReq.prepareAndPlay(BackgroundPlayer.this, player, mediaUrl, mediaType, headers, userAgent, "true");
                else
                    stopSelf();
            }
        }
    }
}
