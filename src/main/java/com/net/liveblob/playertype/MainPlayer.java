/*
 * Runs a full-screen ExoPlayer screen that plays one media item and lets the user move through a
 * filtered list of other items. Touches, flings, remote keys and list clicks change selectedIndex;
 * playback then goes through playWithAds to playIndex, which stops the player and hands the item
 * to MediaLinkOpener with a MainPlayerMessageHandler. handlePlayRequest receives a Message
 * carrying a resolved URL and prepares the player with it. PlayerStateListener keeps the control
 * icon and spinner in step, retries failed sources, and sends playing, failed and stopped events
 * when the contentReport preference is on. Favorites are stored as a JSON array in the "DB"
 * preferences, banner and interstitial ads are built from other preference values, and a
 * phone-state receiver pauses playback during calls.
 */
package com.net.liveblob.playertype;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GestureDetectorCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.net.liveblob.R;
import com.net.liveblob.activity.Main;
import com.net.liveblob.helpers.MainPlayerLongClickListener;
import com.net.liveblob.helpers.MainPlayerMessageHandler;
import com.net.liveblob.helpers.MainPlayerItemClickListener;
import com.net.liveblob.helpers.MainPlayerVisibilityListener;
import com.net.liveblob.helpers.MainPlayerClickListener;
import com.net.liveblob.helpers.MainPlayerCategoryClickListener;
import com.net.liveblob.helpers.PopupIntentClickListener;
import com.net.liveblob.helpers.MainPlayerRunnable;
import com.net.liveblob.helpers.MainPlayerDialogRunnable;
import com.net.liveblob.helpers.MainPlayerExitResetRunnable;
import com.net.liveblob.helpers.MainPlayerStartRunnable;
import com.net.liveblob.helpers.MainPlayerStopRunnable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.media.adapter.CategoryItem;
import com.media.adapter.ConfigRecord;
import com.media.adapter.MediaListAdapter;
import com.ads.request.AdReq;
import com.ads.request.AppUtils;
import com.ads.request.MediaLinkOpener;
import com.ads.request.ReportSender;
import com.ads.request.SleepActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also its own gesture listener: onTouchEvent feeds every touch to
 * gestureDetector, which calls back into onDown, onScroll, onFling and onDoubleTap below.
 */
public class MainPlayer extends Activity
implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    /**
     * Registered for phone-state broadcasts in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();
    /**
     * Static, so it is shared by every instance of this activity. It holds the last call state
     * acted on, which lets repeated broadcasts of the same state be ignored. onDestroy resets it
     * so the next instance reacts to its first broadcast.
     */
    private static String lastCallState;
    private SharedPreferences prefs;
    private Handler handler;
    private AudioManager audioManager;
    private MediaListAdapter mediaAdapter;
    private GestureDetectorCompat gestureDetector;
    /**
     * Accumulated system UI visibility flags. setFullscreen only sets or clears the fullscreen and
     * hide-navigation bits, and other bits already in the value are kept.
     */
    private int uiFlags;
    private WindowManager.LayoutParams windowParams;
    private SimpleExoPlayer exoPlayer;
    private PlayerView playerView;
    private ListView mediaList;
    private Button categoryButton;
    private ImageButton favoriteButton;
    private RelativeLayout footerLayout;
    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;
    private RelativeLayout topMenuLayout;
    private RelativeLayout subMenuLayout;
    private ImageView footerMediaLogo;
    private TextView footerMediaName;
    private TextView footerDescription;
    private ImageButton controlButton;
    private ProgressBar progressBar;
    private TextView statusBar;
    /**
     * The single pending footer task on handler. It is kept so that a newer footer display, or
     * hideFooter, can cancel it before it runs.
     */
    private Runnable footerHideRunnable;
    private AdView adView;
    private RelativeLayout bannerLayout;
    private InterstitialAd interstitialAd;
    private String bannerAdUnitId;
    private String interstitialAdUnitId;
    private Handler bannerRetryHandler;
    /**
     * Describe the item now in the player. They start from the launching intent, playIndex
     * overwrites all of them, and handlePlayRequest overwrites mediaUrl and mediaType with the
     * resolved link.
     */
    private String mediaNo, mediaName, mediaUrl, mediaType, playerControl, headers, userAgent;
    /**
     * Counts consecutive player errors on the current source. It is cleared by a playing READY
     * state and by playIndex, and the third error stops the automatic retries.
     */
    private int failCount = 0;
    private long playStartTime = 0;
    /**
     * A position in the adapter's filtered list, not a media number. Filter changes set it to -1
     * to mean nothing chosen, and ControlButton, LeftButton and RightButton each turn -1 back into
     * a valid position.
     */
    private int selectedIndex = 0;
    /**
     * Digits typed on the remote so far. They are joined and parsed as one position, and
     * hideFooter and playIndex clear them.
     */
    private String numberInput = "";
    private boolean playbackStarted = false;
    private boolean paused = false;
    /**
     * True only while playback is held because of a call, so that the IDLE call state resumes just
     * what the call stopped.
     */
    private boolean callPaused = false;
    private boolean muted = false;
    /**
     * Set when the player is READY but not playing, as after onPause, and cleared when it plays,
     * errors or ends. onResume restarts playback only when it is set.
     */
    private boolean resumeOnResume = false;
    private boolean darkTheme = false;
    /**
     * Cycles from 0 to 4 and is handed unchanged to PlayerView as the resize mode.
     */
    private int screenMode = 0;
    private int savedVolume;
    private int currentVolume;
    private int maxVolume;
    private float touchStartY;
    /**
     * Brightness in percent, kept between 10 and 100 by onScroll and written to the window as a 0
     * to 1 fraction.
     */
    private float brightness = 100;
    /**
     * Arms the two-press exit. menuExit kills the process only if this is still set from an
     * earlier press.
     */
    private boolean exitPending = false;
    /**
     * Number of plays between interstitial ads, counted down in adCounter by playWithAds.
     */
    private int adsPeriod;
    private int adsTimeout;
    private int adCounter = 0;
    private boolean bannerAdsEnabled = false;
    /**
     * First taken from preferences. After the first build it is cleared whenever an interstitial
     * load starts and set again when that load finishes, whether it succeeded or failed, so
     * playWithAds acts only when no load is in flight.
     */
    private boolean interstitialAdsEnabled = false;
    /**
     * Media numbers as strings, loaded from the "Favorites" preference in onCreate. The same list
     * object is given to the adapter, and menuFavorite passes it again after each change.
     */
    private List<String> favoriteIds = new ArrayList<>();
    /**
     * These copies are what filterPlayableMedia and CategoryButton remove from, so
     * Main.categories and Main.mediaList keep every item.
     */
    private List<CategoryItem> categories = new ArrayList<>(Main.categories);
    private List<ConfigRecord> mediaItems = new ArrayList<>(Main.mediaList);
    /**
     * Together with favoritesOnly and categoryId, this records which adapter filter is on, so that
     * menuFavorite and FavoriteButton can re-apply the same view.
     */
    private boolean categoryFilterActive = false;
    private boolean favoritesOnly = false;
    /**
     * The last media number sent in an "ok" or "fail" report. Comparing against it stops a later
     * READY on the same item, after a pause or seek, from reporting "ok" again.
     */
    private String lastReportedMediaNo = "0";
    /**
     * The chosen category number. The value "0" means every category and selects the text filter
     * with an empty query instead of the category filter.
     */
    private String categoryId = "0";

    /**
     * Receives ExoPlayer callbacks on this activity's player. Only the error and state callbacks
     * do anything; the remaining overrides are required by the interface and are empty.
     */
    class PlayerStateListener implements Player.EventListener {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            resumeOnResume = false;
            controlButton.setImageResource(R.drawable.control_play_48dp);
            failCount++;
            if (failCount >= 3) {
                lastReportedMediaNo = mediaNo;
                ReportSender.sendReport(MainPlayer.this, mediaNo, "fail", "exoplayer");
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("MediaNo", mediaNo);
                    obj.put("MediaName", mediaName);
                    obj.put("Action", "failed");
                    obj.put("Player", "MainPlayer");
                    // Socket events are sent only when the contentReport preference is set. The
                    // sendReport call above does not depend on this preference.
                    boolean contentReport = prefs.getBoolean("contentReport", false);
                    if (contentReport) {
                        ReportSender.emitSocketEvent("event", obj);
                    }
                } catch (Exception e) { e.printStackTrace(); }
                Toast.makeText(MainPlayer.this, getString(R.string.player_Error), Toast.LENGTH_LONG).show();
            } else {
                AdReq.prepareAndPlay(MainPlayer.this, exoPlayer, mediaUrl, mediaType, headers, userAgent, "true");
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    // Buffering shows the play icon and the spinner. The spinner is hidden again
                    // only by the playing READY case.
                    controlButton.setImageResource(R.drawable.control_play_48dp);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_READY:
                    if (playWhenReady) {
                        failCount = 0;
                        playbackStarted = true;
                        resumeOnResume = false;
                        controlButton.setImageResource(R.drawable.control_pause_48dp);
                        progressBar.setVisibility(View.GONE);
                        // The "ok" report and the "playing" event are sent once per media number,
                        // not once per READY state, because READY also follows every resume and
                        // seek.
                        if (!lastReportedMediaNo.equals(mediaNo)) {
                            lastReportedMediaNo = mediaNo;
                            ReportSender.sendReport(MainPlayer.this, mediaNo, "ok", "exoplayer");
                            try {
                                // Seconds since the epoch. It is set on the first READY after a
                                // start and cleared at IDLE, so each start yields one
                                // "stopped" event. For example, a start at 1000 and IDLE at 1125
                                // gives WatchTime 125.
                                playStartTime = System.currentTimeMillis() / 1000;
                                JSONObject obj = new JSONObject();
                                obj.put("MediaNo", mediaNo);
                                obj.put("MediaName", mediaName);
                                obj.put("Action", "playing");
                                obj.put("Player", "MainPlayer");
                                boolean contentReport = prefs.getBoolean("contentReport", false);
                                if (contentReport) {
                                    ReportSender.emitSocketEvent("event", obj);
                                }
                            } catch (Exception e) { e.printStackTrace(); }
                        } else if (playStartTime == 0) {
                            // A reported number played again after a stop is timed anew.
                            playStartTime = System.currentTimeMillis() / 1000;
                        }
                    } else {
                        // A source that is ready but held, for example paused by onPause or by a
                        // call, is marked for onResume to start again.
                        resumeOnResume = true;
                        controlButton.setImageResource(R.drawable.control_play_48dp);
                    }
                    break;
                case Player.STATE_ENDED:
                    resumeOnResume = false;
                    controlButton.setImageResource(R.drawable.control_play_48dp);
                    // guessFileName takes the last path segment of the URL as a file name. That
                    // name decides whether the ended source is reopened.
                    String urlName = URLUtil.guessFileName(mediaUrl, null, null);
                    // stream segments end after each chunk, so reopen the same source
                    if (urlName.endsWith(".bin") || urlName.endsWith(".ts")) {
                        AdReq.prepareAndPlay(MainPlayer.this, exoPlayer, mediaUrl, mediaType, headers, userAgent, "true");
                    }
                    break;
                case Player.STATE_IDLE:
                    // IDLE follows every stop() call, including the ones in playIndex,
                    // handlePlayRequest, menuPopup and the media stop key. A nonzero start time
                    // means a "playing" event was timed, so exactly one "stopped" event closes it.
                    if (playStartTime > 0) {
                        long playTime = (System.currentTimeMillis() / 1000) - playStartTime;
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("MediaNo", mediaNo);
                            obj.put("MediaName", mediaName);
                            obj.put("Action", "stopped");
                            obj.put("Player", "MainPlayer");
                            obj.put("WatchTime", playTime);
                        } catch (JSONException e) { e.printStackTrace(); }
                        boolean contentReport = prefs.getBoolean("contentReport", false);
                        if (contentReport) {
                            ReportSender.emitSocketEvent("event", obj);
                        }
                        playStartTime = 0;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}
        @Override
        public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {}
        @Override
        public void onLoadingChanged(boolean isLoading) {}
        @Override
        public void onPositionDiscontinuity(int reason) {}
        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
        @Override
        public void onRepeatModeChanged(int mode) {}
        @Override
        public void onShuffleModeEnabledChanged(boolean enabled) {}
        @Override
        public void onSeekProcessed() {}
    }

    class PhoneStateReceiver extends BroadcastReceiver {
        /**
         * Reacts to phone-state broadcasts. The whole body is wrapped in try so that any exception
         * is only printed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return;
                }
                String state = extras.getString(TelephonyManager.EXTRA_STATE);
                // A missing state, or a state equal to the last one handled, is ignored. This
                // means that two broadcasts of the same state cause one action.
                if (state == null || state.equals(lastCallState)) {
                    return;
                }
                lastCallState = state;
                // State is still recorded when there is no player, so a later broadcast of the
                // same state is still filtered out.
                if (exoPlayer == null) return;
                // A ringing call pauses playback only if it is playing, and marks the pause as
                // caused by the call.
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    if (exoPlayer.getPlayWhenReady()) {
                        callPaused = true;
                        exoPlayer.setPlayWhenReady(false);
                        Toast.makeText(context, context.getString(R.string.player_Paused), Toast.LENGTH_LONG).show();
                    }
                } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    // Covers both a call answered after ringing, where callPaused is already set,
                    // and an outgoing call, where playback may still be running. In either case
                    // the player is held.
                    callPaused = callPaused || exoPlayer.getPlayWhenReady();
                    exoPlayer.setPlayWhenReady(false);
                } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) && !paused && callPaused) {
                    // Only playback that the call paused comes back; a user's pause stays.
                    callPaused = false;
                    exoPlayer.setPlayWhenReady(true);
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Listens for banner ad results. When a load fails, it schedules a reload one minute later on
     * a handler that onConfigurationChanged and onDestroy can cancel.
     */
    public class BannerAdListener extends AdListener {
        BannerAdListener() {}
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // Each failure stores a new Handler in bannerRetryHandler. Only the most recent one
            // can be cancelled through the field.
            bannerRetryHandler = new Handler();
            bannerRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadBannerAd();
                }
            }, 60000);
        }
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // The banner container becomes visible only after an ad has actually loaded.
            bannerLayout.setVisibility(View.VISIBLE);
        }
        /**
         * Does nothing once adView has been cleared by onConfigurationChanged or onDestroy. This
         * is why a late retry cannot load into a destroyed view.
         */
        public void reloadBannerAd() {
            if (adView != null) {
                adView.loadAd(AdReq.req(MainPlayer.this));
            }
        }
    }

    /**
     * Drives the interstitial load cycle. The flag is set again when a load succeeds or fails, and
     * after an ad is closed a new load starts and the selected item is started through playIndex.
     */
    class InterstitialAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            if (interstitialAd != null) {
                // Clearing the flag before loadAd marks a load in flight, so playWithAds skips the
                // ad branch until one of the load callbacks sets it again.
                interstitialAdsEnabled = false;
                interstitialAd.loadAd(AdReq.req(MainPlayer.this));
                playIndex(selectedIndex);
            }
        }
        @Override
        public void onAdFailedToLoad(int errorCode) {
            interstitialAdsEnabled = true;
        }
        @Override
        public void onAdLoaded() {
            interstitialAdsEnabled = true;
        }
    }

    /**
     * Adds one digit to numberInput and reads the whole string as a list position. For example,
     * with 20 items, "1" then "2" gives 12 and shows the footer for item 12, while with 10 items
     * the same input is out of range, so the input is cleared and the footer hidden. "0" then "5"
     * parses as 5.
     */
    private void handleNumberInput(String digit) {
        if (mediaAdapter.getCount() > 0) {
            numberInput = numberInput + digit;
            try {
                selectedIndex = Integer.parseInt(numberInput);
                if (selectedIndex < mediaAdapter.getCount()) {
                    showFooterInfo();
                } else {
                    numberInput = "";
                    selectedIndex = 0;
                    Toast.makeText(MainPlayer.this, getString(R.string.player_media_Notfound), Toast.LENGTH_SHORT).show();
                    hideFooter();
                }
            } catch (Exception e) {
                numberInput = "";
                selectedIndex = 0;
                Toast.makeText(MainPlayer.this, getString(R.string.player_media_Notfound), Toast.LENGTH_SHORT).show();
                hideFooter();
            }
        } else {
            Toast.makeText(MainPlayer.this, getString(R.string.player_media_Notfound), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Below Jelly Bean this does nothing. The bits are applied to playerView, so the window-level
     * fullscreen set in onCreate is not affected.
     */
    private void setFullscreen(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (enable) {
                uiFlags = uiFlags | View.SYSTEM_UI_FLAG_FULLSCREEN;
                uiFlags = uiFlags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                uiFlags = uiFlags & ~View.SYSTEM_UI_FLAG_FULLSCREEN;
                uiFlags = uiFlags & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            playerView.setSystemUiVisibility(uiFlags);
        }
    }

    /**
     * Starts the item at an adapter position. The current source is stopped first, which lets the
     * IDLE state close its watch-time event. The item's fields are then copied into the
     * current-item fields and passed to MediaLinkOpener. The list scrolls and the favorite icon
     * updates to match the new item.
     */
    public void playIndex(int index) {
        numberInput = "";
        failCount = 0;
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.stop();
        // The bounds check also covers selectedIndex being -1 after a filter change. A bad index
        // leaves the player stopped and only shows a toast.
        if (mediaAdapter.getCount() > index && index >= 0) {
            mediaList.setSelection(index);
            mediaNo = mediaAdapter.getItem(index).getMediaNo();
            mediaName = mediaAdapter.getItem(index).getMediaName();
            mediaUrl = mediaAdapter.getItem(index).getMediaUrl();
            mediaType = mediaAdapter.getItem(index).getMediaType();
            playerControl = mediaAdapter.getItem(index).getPlayerControl();
            headers = mediaAdapter.getItem(index).getHeaders();
            userAgent = mediaAdapter.getItem(index).getUserAgent();
            String playerType = mediaAdapter.getItem(index).getPlayerType();
            String openType = mediaAdapter.getItem(index).getOpenType();
            String patternText = mediaAdapter.getItem(index).getPatternText();
            String staticText = mediaAdapter.getItem(index).getStaticText();
            String linkIndex = mediaAdapter.getItem(index).getLinkIndex();
            if (favoriteIds.contains(mediaNo)) {
                favoriteButton.setImageResource(R.drawable.ic_favorite_black_24dp);
            } else {
                favoriteButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
            }
            Toast.makeText(MainPlayer.this, mediaName + " " + getString(R.string.main_Opening), Toast.LENGTH_SHORT).show();
            Toast.makeText(MainPlayer.this, getString(R.string.main_PleaseWait), Toast.LENGTH_SHORT).show();
            // Without a network connection the player stays stopped: the opening toasts appear,
            // but nothing is loaded and the spinner stays hidden.
            if (AppUtils.isNetworkAvailable(this)) {
                progressBar.setVisibility(View.VISIBLE);
                MediaLinkOpener mediaOpener = new MediaLinkOpener();
                mediaOpener.dispatchByOpenType(this, mediaNo, mediaName, mediaUrl, mediaType, playerType, playerControl, openType, patternText, staticText, linkIndex, headers, userAgent, new MainPlayerMessageHandler(this));
            }
        } else {
            Toast.makeText(MainPlayer.this, getString(R.string.player_media_Notfound), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The integer is passed as is, so screenMode values must be valid PlayerView resize modes.
     */
    private void setResizeMode(int mode) {
        playerView.setResizeMode(mode);
    }

    /**
     * Fills the footer from the item at selectedIndex, which callers must keep in range. An empty
     * logo string clears the image instead of starting a load, and the name reads like "12 -
     * name". Each call cancels the earlier footer task and posts a new one 1500 ms later, so
     * typing or stepping restarts the delay.
     */
    private void showFooterInfo() {
        if (!mediaAdapter.getItem(selectedIndex).getMediaLogo().equals("")) {
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            // The launcher icon is shown while the logo loads and if the load fails. The logo is
            // cached in memory and on disc.
            optionsBuilder.showImageOnFail(R.drawable.ic_launcher);
            optionsBuilder.showStubImage(R.drawable.ic_launcher);
            optionsBuilder.showImageOnLoading(R.drawable.ic_launcher);
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisc(true);
            optionsBuilder.considerExifParams(true);
            ImageLoader.getInstance().displayImage(mediaAdapter.getItem(selectedIndex).getMediaLogo(), footerMediaLogo, optionsBuilder.build());
        } else {
            footerMediaLogo.setImageDrawable(null);
        }
        footerMediaName.setText(String.format(Locale.getDefault(), "%d - %s", selectedIndex, mediaAdapter.getItem(selectedIndex).getMediaName()));
        footerDescription.setText(mediaAdapter.getItem(selectedIndex).getDescription());
        footerLayout.setVisibility(View.VISIBLE);
        if (footerHideRunnable != null) {
            handler.removeCallbacks(footerHideRunnable);
        }
        footerHideRunnable = new MainPlayerStartRunnable(this);
        handler.postDelayed(footerHideRunnable, 1500);
    }

    /**
     * Clears typed digits and cancels the pending footer task, so a cancelled selection has
     * nothing left queued on handler.
     */
    private void hideFooter() {
        numberInput = "";
        footerLayout.setVisibility(View.INVISIBLE);
        if (footerHideRunnable != null) {
            handler.removeCallbacks(footerHideRunnable);
        }
    }

    // Keeps only the items this player can open and selects the current one.
    private void filterPlayableMedia() {
        List<String> allowedTypes = new ArrayList<>();
        allowedTypes.add("defaultplayer");
        allowedTypes.add("mainplayer");
        allowedTypes.add("mediaplayer");
        allowedTypes.add("vitamioplayer");
        allowedTypes.add("backgroundplayer");
        allowedTypes.add("defaultserviceplayer");
        allowedTypes.add("vitamioserviceplayer");
        // Going back one step after a removal makes the loop check the item that shifted into slot
        // i. For example, with the list [bad, ok], removing slot 0 sets i to -1, the loop moves it
        // to 0, and "ok" is checked. Only items of an allowed type can become selectedIndex, and
        // if the number appears twice the later one wins.
        for (int i=0; i<mediaItems.size(); i++) {
            String type = mediaItems.get(i).getPlayerType();
            if (!allowedTypes.contains(type)) {
                mediaItems.remove(i);
                i = i - 1;
            } else {
                if (mediaItems.get(i).getMediaNo().equals(mediaNo)) {
                    selectedIndex = i;
                    mediaList.setSelection(selectedIndex);
                }
            }
        }
    }

    /**
     * In landscape no banner is built at start. showControls and the panel toggles build one
     * later, once controls are on screen.
     */
    private void loadAds() {
        if (isPortrait()) {
            loadBannerAd();
        }
        loadInterstitialAd();
    }

    /**
     * Each call makes a new AdView and adds it to the adMobView container. Callers build one only
     * when adView is null or after onConfigurationChanged has destroyed the old one. The anonymous
     * listener calls the BannerAdListener methods through super, so a failed load still schedules
     * the one-minute retry.
     */
    private void loadBannerAd() {
        if (bannerAdsEnabled) {
            bannerLayout = findViewById(R.id.adMobView);
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(bannerAdUnitId);
            adView.setAdListener(new BannerAdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerLayout.setVisibility(View.VISIBLE);
                }

                public void reloadBannerAd() {
                    if (adView != null) {
                        adView.loadAd(AdReq.req(MainPlayer.this));
                    }
                }
            });
            bannerLayout.addView(adView);
            adView.loadAd(AdReq.req(this));
        }
    }

    /**
     * The flag check and the clearing of the flag make a second call ignored until a load callback
     * sets the flag again.
     */
    private void loadInterstitialAd() {
        if (interstitialAdsEnabled) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(interstitialAdUnitId);
            interstitialAd.setAdListener(new InterstitialAdListener());
            interstitialAdsEnabled = false;
            interstitialAd.loadAd(AdReq.req(this));
        }
    }

    /**
     * Serves as the "controls are on screen" test for double taps, back, scrolling and orientation
     * changes.
     */
    private boolean areSidePanelsVisible() {
        return leftLayout.getVisibility() == View.VISIBLE || rightLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isPortrait() {
        int orientation = getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The video goes fullscreen only in landscape. The banner is hidden only in landscape, so in
     * portrait it stays below the video.
     */
    private void hideControls() {
        if (!isPortrait()) {
            setFullscreen(true);
        }
        leftLayout.setVisibility(View.INVISIBLE);
        rightLayout.setVisibility(View.INVISIBLE);
        topMenuLayout.setVisibility(View.INVISIBLE);
        subMenuLayout.setVisibility(View.INVISIBLE);
        if (bannerLayout != null && !isPortrait()) {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fullscreen is always left, so the system bars are shown along with the panels. A banner is
     * shown if one exists, or built if banners are enabled.
     */
    private void showControls() {
        setFullscreen(false);
        leftLayout.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
        topMenuLayout.setVisibility(View.VISIBLE);
        subMenuLayout.setVisibility(View.VISIBLE);
        if (bannerLayout != null && adView != null) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else if (bannerAdsEnabled) {
            loadBannerAd();
        }
    }

    private void toggleControls() {
        if (areSidePanelsVisible()) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * Handles a leftward fling. If both panels are shown, only the left panel is hidden. If the
     * left panel is the only one shown, all controls are hidden. If the left panel is hidden, the
     * right panel and the menus are shown instead, and the left panel stays hidden.
     */
    private void toggleLeftPanel() {
        if (leftLayout.getVisibility() == View.VISIBLE) {
            if (rightLayout.getVisibility() != View.INVISIBLE) {
                leftLayout.setVisibility(View.INVISIBLE);
            }
            else {
                hideControls();
            }
        } else {
            rightLayout.setVisibility(View.VISIBLE);
            subMenuLayout.setVisibility(View.VISIBLE);
            topMenuLayout.setVisibility(View.VISIBLE);
            if (bannerLayout != null && adView != null) {
                bannerLayout.setVisibility(View.VISIBLE);
            } else if (bannerAdsEnabled) {
                loadBannerAd();
            }
        }
    }

    /**
     * Handles a rightward fling, mirroring toggleLeftPanel. Hiding the right panel also hides both
     * menus, and showing from hidden reveals only the left panel.
     */
    private void toggleRightPanel() {
        if (rightLayout.getVisibility() == View.VISIBLE) {
            if (leftLayout.getVisibility() != View.INVISIBLE) {
                rightLayout.setVisibility(View.INVISIBLE);
                subMenuLayout.setVisibility(View.INVISIBLE);
                topMenuLayout.setVisibility(View.INVISIBLE);
            } else {
                hideControls();
            }
        } else {
            leftLayout.setVisibility(View.VISIBLE);
            if (bannerLayout != null && adView != null) {
                bannerLayout.setVisibility(View.VISIBLE);
            } else if(bannerAdsEnabled) {
                loadBannerAd();
            }
        }
    }

    /**
     * Plays the selected item, showing an interstitial first when one is due. For example, with
     * adsPeriod 5 and a loaded ad, the first play shows the ad and sets adCounter to 5 and then,
     * after the decrement, to 4. The counter falls by one only on plays where a load is not in
     * flight, and the next ad comes once it is at or below 0 and Main.nextAdTime, shared with
     * Main, has passed.
     */
    private void playWithAds() {
        if (interstitialAdsEnabled && interstitialAd != null && adsPeriod > 0) {
            if (adCounter <= 0 && Main.nextAdTime < System.currentTimeMillis() / 1000) {
                if (interstitialAd.isLoaded()) {
                    // adsTimeout is in seconds, as is Main.nextAdTime. With the default of 0, the
                    // next ad is limited only by the counter.
                    Main.nextAdTime = (System.currentTimeMillis() / 1000) + adsTimeout;
                    ProgressDialog dialog = ProgressDialog.show(MainPlayer.this, "", getString(R.string.admob_loading), true);
                    dialog.show();
                    new Handler().postDelayed(new MainPlayerDialogRunnable(this, dialog), 1000);
                    adCounter = adsPeriod;
                }
                // A new load starts even when the ad was not loaded, so an ad that is due is
                // retried on a later play.
                interstitialAdsEnabled = false;
                interstitialAd.loadAd(AdReq.req(MainPlayer.this));
            }
            playIndex(selectedIndex);
            adCounter = adCounter - 1;
        } else {
            playIndex(selectedIndex);
        }
    }

    /**
     * Lists the categories not marked invisible in Main.invisibleCategoryNos and shows them in a
     * dialog. Hidden ones are removed from this activity's copy, so they stay gone for every later
     * opening of the dialog here.
     */
    public void CategoryButton(View view) {
        List<CharSequence> categoryNames = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            if (!Main.invisibleCategoryNos.contains(categories.get(i).getCategoryNo())) {
                categoryNames.add(categories.get(i).getCategoryName());
            } else {
                // onCategorySelected reads the chosen position from this list
                categories.remove(i);
                i = i - 1;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MainPlayer.this);
        builder.setTitle(getString(R.string.action_Category));
        builder.setItems(categoryNames.toArray(new CharSequence[categoryNames.size()]), new MainPlayerCategoryClickListener(this));
        builder.create().show();
    }

    /**
     * Acts by context. A visible footer is cancelled. If the player is playing, it pauses. If it
     * is idle, the selected item starts through playWithAds. Any other held state, such as paused,
     * buffering or ended, resumes.
     */
    public void ControlButton(View view) {
        if (footerLayout.getVisibility() == View.VISIBLE) {
            hideFooter();
            Toast.makeText(MainPlayer.this, getString(R.string.player_media_Cancel), Toast.LENGTH_SHORT).show();
        } else {
            if (exoPlayer.getPlayWhenReady()) {
                exoPlayer.setPlayWhenReady(false);
            } else {
                // An idle player has nothing to resume, so the selected item is started.
                if (exoPlayer.getPlaybackState() == Player.STATE_IDLE) {
                    if (mediaAdapter.getCount() > 0) {
                        // A selection of -1 left by a filter change, or a stale one past a
                        // shrunken list, falls back to the first item. For example, right after
                        // picking a category, pressing the button on an idle player plays position
                        // 0.
                        if (selectedIndex < 0 || selectedIndex >= mediaAdapter.getCount()) {
                            selectedIndex = 0;
                        }
                        playWithAds();
                    }
                } else {
                    exoPlayer.setPlayWhenReady(true);
                }
            }
        }
    }

    /**
     * Switches between the favorites view and the earlier view. Leaving favorites restores the
     * category name saved in the button tag by onCategorySelected, and uses the category filter,
     * or the empty text filter when categoryId is "0". Afterwards selectedIndex is -1, so
     * RightButton next selects 0 and LeftButton the last item.
     */
    public void FavoriteButton(View view) {
        Filter mediaFilter;
        String filterValue;
        if (favoritesOnly) {
            categoryButton.setText(categoryButton.getTag().toString());
            favoritesOnly = false;
            categoryFilterActive = true;
            // Filters are reset before each new one is applied, so favorites and a category are
            // never combined. The favorites filter is given "1".
            mediaAdapter.resetFilters();
            if (!categoryId.equals("0")) {
                mediaFilter = mediaAdapter.getCategoryFilter();
                filterValue = categoryId;
            } else {
                mediaFilter = mediaAdapter.getTextFilter();
                filterValue = "";
            }
        } else {
            categoryButton.setText(getString(R.string.player_media_Favorites));
            favoritesOnly = true;
            categoryFilterActive = false;
            mediaAdapter.resetFilters();
            mediaFilter = mediaAdapter.getFavoriteFilter();
            filterValue = "1";
        }
        mediaFilter.filter(filterValue);
        mediaList.setSelectionAfterHeaderView();
        hideFooter();
        selectedIndex = -1;
    }

    /**
     * Steps back with wrap-around. For example, with 10 items, index 0 goes to 9 and -1 also goes
     * to 9. The item is only previewed in the footer; playback follows from the footer task or
     * ControlButton.
     */
    public void LeftButton(View view) {
        if (mediaAdapter.getCount() > 0) {
            if (selectedIndex > 0) {
                selectedIndex = selectedIndex - 1;
            } else {
                selectedIndex = mediaAdapter.getCount() - 1;
            }
            showFooterInfo();
        } else {
            Toast.makeText(MainPlayer.this, getString(R.string.player_media_Notfound), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Steps forward with wrap-around. For example, with 10 items, 9 goes to 0 and -1 goes to 0.
     */
    public void RightButton(View view) {
        if (mediaAdapter.getCount() > 0) {
            if (selectedIndex < mediaAdapter.getCount() - 1) {
                selectedIndex = selectedIndex + 1;
            } else {
                selectedIndex = 0;
            }
            showFooterInfo();
        } else {
            Toast.makeText(MainPlayer.this, getString(R.string.player_media_Notfound), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the live stream volume each time, so changes made elsewhere are included. The step is
     * clamped at 0, and any failure in setStreamVolume is printed.
     */
    public void VolDownButton(View view) {
        if (audioManager != null) {
            // Changing the volume cancels mute tracking, so a later menuMute mutes instead of
            // restoring.
            muted = false;
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            currentVolume = savedVolume;
            currentVolume = currentVolume - 1;
            if (currentVolume < 0) {
                currentVolume = 0;
            }
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as VolDownButton, but the step goes up and is clamped to maxVolume from onCreate.
     */
    public void VolUpButton(View view) {
        if (audioManager != null) {
            muted = false;
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            currentVolume = savedVolume;
            currentVolume = currentVolume + 1;
            if (currentVolume > maxVolume) {
                currentVolume = maxVolume;
            }
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a MainPlayerStopRunnable to the main handler instead of acting inside the caller's
     * stack.
     */
    public void postHideFooterAndPlay() {
        handler.post(new MainPlayerStopRunnable(this));
    }

    /**
     * Pairs with menuControlBar. When the player's own controller hides, this activity's panels
     * return and the controller is turned off until menuControlBar turns it on again.
     */
    public void onControllerVisibilityChanged(int visibility) {
        if (visibility != View.VISIBLE) {
            showControls();
            playerView.setUseController(false);
        }
    }

    /**
     * Dismisses the loading dialog only when the interstitial is loaded, and then shows the ad.
     */
    public void showAdAndDismiss(ProgressDialog dialog) {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                dialog.dismiss();
                interstitialAd.show();
            }
        }
    }

    /**
     * The index is a position in the categories list as pruned by CategoryButton, which matches
     * the dialog rows. The name goes into the button tag so FavoriteButton can restore it.
     * categoryFilterActive is set only for a real category; "0" falls back to the empty text
     * filter.
     */
    public void onCategorySelected(DialogInterface dialog, int index) {
        favoritesOnly = false;
        categoryFilterActive = false;
        mediaAdapter.resetFilters();
        categoryId = categories.get(index).getCategoryNo();
        categoryButton.setTag(categories.get(index).getCategoryName());
        categoryButton.setText(categories.get(index).getCategoryName());
        Filter mediaFilter;
        String filterValue;
        if (!categoryId.equals("0")) {
            categoryFilterActive = true;
            mediaFilter = mediaAdapter.getCategoryFilter();
            filterValue = categoryId;
        } else {
            mediaFilter = mediaAdapter.getTextFilter();
            filterValue = "";
        }
        mediaFilter.filter(filterValue);
        mediaList.setSelectionAfterHeaderView();
        hideFooter();
        selectedIndex = -1;
    }

    /**
     * Exceptions from startActivity, such as no activity handling the intent, are printed and then
     * ignored.
     */
    public void startIntentSafely(Intent intent, DialogInterface dialog, int which) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the footer without calling hideFooter, so typed digits and the footer task are left
     * unchanged, and then plays the selection.
     */
    public void hideFooterAndPlay() {
        footerLayout.setVisibility(View.INVISIBLE);
        playWithAds();
    }

    /**
     * Hands control to the built-in PlayerView controller. Because onCreate set its timeout to -1,
     * the controller stays until the user dismisses it, and onControllerVisibilityChanged then
     * brings the panels back.
     */
    public void menuControlBar(View view) {
        leftLayout.setVisibility(View.INVISIBLE);
        rightLayout.setVisibility(View.INVISIBLE);
        topMenuLayout.setVisibility(View.INVISIBLE);
        subMenuLayout.setVisibility(View.INVISIBLE);
        if (playerView != null) {
            playerView.setUseController(true);
            playerView.showController();
        }
    }

    /**
     * Exits on two presses. The first press arms exitPending and shows a hint, and a second press
     * while it is still armed kills the process. Killing the process ends it at once, so onDestroy
     * and its cleanup do not run.
     */
    public void menuExit(View view) {
        if (exitPending) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            exitPending = true;
            Toast.makeText(MainPlayer.this, R.string.main_exit_Message, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new MainPlayerExitResetRunnable(this), 2000);
        }
    }

    /**
     * Adds or removes the current number, saves the whole list to preferences and re-applies the
     * active view. The removal loop drops every copy of the number. Without a number nothing
     * changes.
     */
    public void menuFavorite(View view) {
        if (mediaNo == null) {
            return;
        }
        int toastMessageId;
        if (!favoriteIds.contains(mediaNo)) {
            favoriteButton.setImageResource(R.drawable.ic_favorite_black_24dp);
            favoriteIds.add(mediaNo);
            toastMessageId = R.string.main_favorite_Added;
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
            for (int i=0; i<favoriteIds.size(); i++) {
                if (mediaNo.equals(favoriteIds.get(i))) {
                    // Going back one step after a removal lets the loop check the entry that
                    // shifted into slot i.
                    favoriteIds.remove(i);
                    i = i - 1;
                }
            }
            toastMessageId = R.string.main_favorite_Removed;
        }
        Toast.makeText(MainPlayer.this, getString(toastMessageId), Toast.LENGTH_SHORT).show();
        // The whole list is written each time, so the stored array always mirrors favoriteIds.
        // apply writes it in the background.
        JSONArray jsonArray = new JSONArray(favoriteIds);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Favorites", jsonArray.toString());
        editor.apply();
        mediaAdapter.setFavoriteMediaNos(favoriteIds);
        mediaAdapter.resetFilters();
        Filter mediaFilter;
        String filterValue;
        // The active view is re-applied in order of priority: a real category first, then
        // favorites, then everything. In the favorites view, an item removed here drops out of the
        // list at once.
        if (categoryFilterActive && categoryId != null && !categoryId.equals("0")) {
            mediaFilter = mediaAdapter.getCategoryFilter();
            filterValue = categoryId;
        } else if (favoritesOnly) {
            mediaFilter = mediaAdapter.getFavoriteFilter();
            filterValue = "1";
        } else {
            mediaFilter = mediaAdapter.getTextFilter();
            filterValue = "";
        }
        mediaFilter.filter(filterValue);
    }

    /**
     * Muting sets the stream to 0 without reading the current level. Unmuting restores
     * currentVolume, which was last set by a volume button, a scroll or onCreate. For example, if
     * the volume was 7 at start, mute gives 0 and unmute gives 7 again.
     */
    public void menuMute(View view) {
        if (audioManager == null) {
            return;
        }
        if (muted) {
            muted = false;
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            muted = true;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Stops local playback and any running PopupPlayer service first, then posts a
     * MainPlayerRunnable to run 500 ms later.
     */
    public void menuPopup(View view) {
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.stop();
        stopService(new Intent(this, PopupPlayer.class));
        new Handler().postDelayed(new MainPlayerRunnable(this), 500);
    }

    /**
     * Ignored until something has played at least once. Each call moves to the next of five modes:
     * 0, 1, 2, 3, 4, then back to 0.
     */
    public void menuScreenMode(View view) {
        if (!playbackStarted) {
            return;
        }
        screenMode = screenMode + 1;
        if (screenMode >= 5) {
            screenMode = 0;
        }
        int modeMessageId = R.string.screenmode_Zoom;
        // 4 is the zoom resize mode; the others scale the whole picture into the view.
        if (screenMode != 4) {
            modeMessageId = R.string.screenmode_Scale;
        }
        Toast.makeText(MainPlayer.this, getString(modeMessageId), Toast.LENGTH_SHORT).show();
        setResizeMode(screenMode);
    }

    public void menuSleepMode(View view) {
        SleepActivity.startSleepMode(this, darkTheme);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playbackStarted) {
            screenMode = 0;
            setResizeMode(screenMode);
        }
        if (bannerRetryHandler != null) {
            bannerRetryHandler.removeCallbacksAndMessages(null);
            bannerRetryHandler = null;
        }
        // The listener is detached before destroy, so callbacks from the old view cannot touch
        // bannerLayout after it has been removed.
        if (adView != null) {
            bannerLayout.setVisibility(View.GONE);
            bannerLayout.removeView(adView);
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        // bannerLayout is assigned only inside loadBannerAd. If no banner was ever built, no
        // banner is built here, and showControls builds one later.
        if (bannerAdsEnabled && bannerLayout != null && (isPortrait() || areSidePanelsVisible())) {
            loadBannerAd();
        }
        // The old interstitial's listener is detached so its callbacks stop changing the flag.
        // Setting the flag lets loadInterstitialAd pass its check and build a new one.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
            interstitialAdsEnabled = true;
            loadInterstitialAd();
        }
        if (isPortrait() || areSidePanelsVisible()) {
            setFullscreen(false);
        } else {
            setFullscreen(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("DB", MODE_PRIVATE);
        darkTheme = prefs.getBoolean("UseDarkTheme", false);
        if (darkTheme) {
            setTheme(R.style.BlackTheme);
        }
        setContentView(R.layout.activity_player);

        AppUtils.setFullscreen(true, getWindow());
        AppUtils.keepScreenOn(getWindow());

        // Either preference locks the screen to landscape, allowing both landscape directions from
        // the sensor.
        boolean appSensorLandscape = prefs.getBoolean("APP_SENSOR_LANDSCAPE", false);
        boolean playerSensorLandscape = prefs.getBoolean("PLAYER_SENSOR_LANDSCAPE", false);
        if (appSensorLandscape || playerSensorLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        handler = new Handler();

        // A missing entry reads as an empty array. Malformed JSON is printed, and the list is left
        // as parsed so far: empty if the array itself could not be read.
        String jsonStringFavorites = prefs.getString("Favorites", "[]");
        try {
            favoriteIds.clear();
            JSONArray jsonArray = new JSONArray(jsonStringFavorites);
            for (int i=0; i<jsonArray.length(); i++) {
                favoriteIds.add(jsonArray.get(i).toString());
            }
        } catch (JSONException e) { e.printStackTrace(); }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = savedVolume;
            // Keeps the starting value that menuMute restores within the stream's range.
            if (currentVolume > maxVolume) {
                currentVolume = maxVolume;
            }
        }

        windowParams = getWindow().getAttributes();

        // Defaults are one interstitial every 5 plays and no minimum time between ads.
        adsPeriod = prefs.getInt("AdsPeriod", 5);
        adsTimeout = prefs.getInt("AdsTimeout", 0);
        bannerAdUnitId = getString(R.string.admob_bannerunitid2);
        bannerAdsEnabled = prefs.getBoolean("AdMobBannerAds", false);
        interstitialAdUnitId = prefs.getString("AdMobInterstitialAdUnitId", getString(R.string.admob_interstitialunitid));
        interstitialAdsEnabled = prefs.getBoolean("AdMobInterstitialAds", false);
        loadAds();

        Intent intent = getIntent();
        mediaNo = intent.getStringExtra("MediaNo");
        mediaName = intent.getStringExtra("MediaName");
        mediaUrl = intent.getStringExtra("MediaUrl");
        mediaType = intent.getStringExtra("MediaType");
        playerControl = intent.getStringExtra("PlayerControl");
        headers = intent.getStringExtra("Headers");
        userAgent = intent.getStringExtra("UserAgent");

        // The adapter wraps mediaItems, the same list that filterPlayableMedia prunes at the end
        // of onCreate.
        mediaAdapter = new MediaListAdapter(MainPlayer.this, mediaItems);
        mediaAdapter.setFavoriteMediaNos(favoriteIds);

        footerLayout = findViewById(R.id.footerLayout);
        footerMediaLogo = findViewById(R.id.footerMediaLogo);
        footerMediaName = findViewById(R.id.footerMediaName);
        footerDescription = findViewById(R.id.footerDescription);
        leftLayout = findViewById(R.id.leftLayout);
        rightLayout = findViewById(R.id.rightLayout);
        topMenuLayout = findViewById(R.id.topmenuLayout);
        subMenuLayout = findViewById(R.id.submenuLayout);
        progressBar = findViewById(R.id.progressBar);
        statusBar = findViewById(R.id.statusBar);
        playerView = findViewById(R.id.playerView);
        playerView.requestFocus();
        playerView.setControllerVisibilityListener(new MainPlayerVisibilityListener(this));
        // The track selector adapts quality to the measured bandwidth.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())));
        exoPlayer.addListener(new PlayerStateListener());
        // A timeout of -1 keeps the controller on screen until it is hidden, instead of letting it
        // hide on its own.
        playerView.setControllerShowTimeoutMs(-1);
        playerView.setPlayer(exoPlayer);
        mediaList = findViewById(R.id.MediaList);
        mediaList.setAdapter(mediaAdapter);
        categoryButton = findViewById(R.id.CategoryButton);
        favoriteButton = findViewById(R.id.menuFavorite);
        controlButton = findViewById(R.id.ControlButton);

        if (favoriteIds.contains(mediaNo)) {
            favoriteButton.setImageResource(R.drawable.ic_favorite_black_24dp);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        }

        // The launching item is prepared directly from the intent's URL, so it does not go through
        // MediaLinkOpener or playWithAds.
        AdReq.prepareAndPlay(this, exoPlayer, mediaUrl, mediaType, headers, userAgent, "true");

        gestureDetector = new GestureDetectorCompat(this, this);
        gestureDetector.setOnDoubleTapListener(this);

        if (!isPortrait()) {
            setFullscreen(true);
        }

        IntentFilter mainPlayerFilter = new IntentFilter();
        mainPlayerFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, mainPlayerFilter);

        mediaList.setOnItemClickListener(new MainPlayerItemClickListener(this));
        mediaList.setOnItemLongClickListener(new MainPlayerLongClickListener(this));

        filterPlayableMedia();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
        }
        if (bannerRetryHandler != null) {
            bannerRetryHandler.removeCallbacksAndMessages(null);
            bannerRetryHandler = null;
        }
        if (adView != null) {
            bannerLayout.removeView(adView);
            adView.destroy();
            adView = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        if (lastCallState != null && !lastCallState.equals("")) {
            lastCallState = "";
        }
        try {
            unregisterReceiver(phoneStateReceiver);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        toggleControls();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        touchStartY = event.getRawY();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        if (event1 == null || event2 == null) {
            return false;
        }
        try {
            float distanceY = event2.getY() - event1.getY();
            float distanceX = event2.getX() - event1.getX();
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                if ((Math.abs(distanceX) > 100) && (Math.abs(velocityX) > 100)) {
                    if (distanceX > 0) {
                        toggleRightPanel();
                    } else {
                        toggleLeftPanel();
                    }
                }
            } else {
                if ((Math.abs(distanceY) > 100) && (Math.abs(velocityY) > 100)) {
                    if (distanceY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }
            }
            return true;
        } catch (Exception e) { e.printStackTrace(); }
        return false;
    }

    private void onSwipeDown() {}

    private void onSwipeUp() {}

    @Override
    public void onLongPress(MotionEvent event) {}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
            RightButton(null);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            LeftButton(null);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            VolUpButton(null);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            VolDownButton(null);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MUTE) {
            menuMute(null);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            ControlButton(null);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            exoPlayer.setPlayWhenReady(true);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            exoPlayer.setPlayWhenReady(false);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            RightButton(null);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            LeftButton(null);
            return true;
        }
        // Rewinds by 10 seconds, clamped at the start. For example, a position of 4000 ms seeks to
        // 0.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            long position = exoPlayer.getCurrentPosition();
            long newPosition = position - 10000;
            if (newPosition > 0) {
                exoPlayer.seekTo(newPosition);
            } else {
                exoPlayer.seekTo(0);
            }
            return true;
        }
        // Skips ahead by 10 seconds only if the target is before the end. When the duration is
        // unknown, getDuration returns C.TIME_UNSET, a negative value, so nothing seeks.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            long position = exoPlayer.getCurrentPosition();
            long newPosition = position + 10000;
            if (newPosition < exoPlayer.getDuration()) {
                exoPlayer.seekTo(newPosition);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_POWER) {
            menuExit(null);
            return true;
        }
        // Back is consumed only when there is a footer or panels to close, or when the event is
        // null. Otherwise it falls through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (footerLayout.getVisibility() == View.VISIBLE) {
                hideFooter();
                Toast.makeText(MainPlayer.this, getString(R.string.player_media_Cancel), Toast.LENGTH_SHORT).show();
                return true;
            } else if (areSidePanelsVisible()) {
                hideControls();
                return true;
            } else if (event == null) {
                hideControls();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The three dialog rows are: add or remove favorite, favorites view and category.
            // onMenuSelected tests the same order, 0, 1 and 2. If both panels are not shown, the
            // menu key shows the controls instead.
            if (leftLayout.getVisibility() == View.VISIBLE && rightLayout.getVisibility() == View.VISIBLE) {
                List<CharSequence> menuItems = new ArrayList<>();
                if (favoriteIds.contains(mediaNo)) {
                    menuItems.add(getString(R.string.player_menu_FavoriteRemove));
                } else {
                    menuItems.add(getString(R.string.player_menu_FavoriteAdd));
                }
                menuItems.add(getString(R.string.player_menu_Favorite));
                menuItems.add(getString(R.string.player_menu_Category));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.player_menu_Title));
                builder.setItems(menuItems.toArray(new CharSequence[menuItems.size()]), new MainPlayerClickListener(this));
                builder.show();
            } else {
                showControls();
            }
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_1) {
                handleNumberInput("1");
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_2) {
                handleNumberInput("2");
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_3) {
                handleNumberInput("3");
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_4) {
                handleNumberInput("4");
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_5) {
                handleNumberInput("5");
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_6) {
                handleNumberInput("6");
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_7) {
                handleNumberInput("7");
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_8) {
                handleNumberInput("8");
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_9) {
                handleNumberInput("9");
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_0) {
                handleNumberInput("0");
                return true;
            }
            // Key codes 1001 to 1003 are handled here only when the key is neither back nor menu.
            // They go to the screen mode, favorite and favorites-view actions.
            if (keyCode == 1001) {
                menuScreenMode(null);
                return true;
            } else if (keyCode == 1002) {
                menuFavorite(null);
                return true;
            } else if (keyCode == 1003) {
                FavoriteButton(null);
                showControls();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
            exoPlayer.setPlayWhenReady(false);
        }
        hideFooter();
    }

    @Override
    protected void onResume() {
        // Playback restarts only if it was held while ready. Playback that the user paused or
        // stopped before leaving is not restarted.
        super.onResume();
        paused = false;
        if (exoPlayer != null && resumeOnResume) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void onShowPress(MotionEvent event) {}

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    // Vertical swipes: left third changes brightness, middle third the channel, right third the volume.
    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        if (event1 == null || event2 == null) {
            return false;
        }
        if (areSidePanelsVisible()) {
            return false;
        }
        DisplayMetrics metrics;
        float screenThird;
        float scrollDistance;
        float scrollDistanceReverse;
        float scrollDistanceY;
        try {
            metrics = getResources().getDisplayMetrics();
            // Integer division, so for example a width of 1080 gives thirds of 360 px. The third
            // is chosen by where the drag started, not where it is now.
            screenThird = metrics.widthPixels / 3;
            float statusHeight = Math.round(metrics.heightPixels / 20.0F);
            // Drags that start in the top 1/20 of the screen, and drags that are more horizontal
            // than vertical, are ignored.
            if (event1.getRawY() < statusHeight) {
                return false;
            }
            scrollDistanceReverse = touchStartY - event2.getRawY();
            if (Math.abs(event1.getRawY() - event2.getRawY()) <= Math.abs(event1.getRawX() - event2.getRawX())) {
                return false;
            }
            scrollDistanceY = event1.getRawY() - event2.getRawY();
            if (scrollDistanceY > 0) {
                if (scrollDistanceReverse > statusHeight) {
                    touchStartY = event2.getRawY();
                    if (event1.getRawX() < screenThird) {
                        brightness = brightness + 10;
                        if (brightness > 100) { brightness = 100; }
                        statusBar.setText(getString(R.string.player_Brightness, String.valueOf(brightness)));
                        // Brightness in percent becomes the window's 0 to 1 value. For example, 70
                        // becomes 0.7.
                        windowParams.screenBrightness = brightness / 100;
                        getWindow().setAttributes(windowParams);
                    }
                    else if (event1.getRawX() < screenThird * 2) {
                        RightButton(null);
                    }
                    else if (audioManager != null) {
                        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        currentVolume = savedVolume;
                        currentVolume = currentVolume + 1;
                        if (currentVolume > maxVolume) {
                            currentVolume = maxVolume;
                        }
                        try {
                            // Volume set by scrolling passes flag 0, so no system volume UI
                            // appears; the value shows in statusBar instead.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                        } catch (Exception e) { e.printStackTrace(); }
                        statusBar.setText(getString(R.string.player_Volume, String.valueOf(currentVolume)));
                    }
                }
            }
            else {
                scrollDistance = scrollDistanceReverse * -1;
                if (scrollDistance > statusHeight) {
                    touchStartY = event2.getRawY();
                    if (event1.getRawX() < screenThird) {
                        brightness = brightness - 10;
                        if (brightness < 10) {
                            brightness = 10;
                            statusBar.setText(getString(R.string.player_Brightness, String.valueOf(0.0)));
                        } else {
                            statusBar.setText(getString(R.string.player_Brightness, String.valueOf(brightness)));
                        }
                        windowParams.screenBrightness = brightness / 100;
                        getWindow().setAttributes(windowParams);
                    }
                    else if (event1.getRawX() < screenThird * 2) {
                        LeftButton(null);
                    }
                    else if (audioManager != null) {
                        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        currentVolume = savedVolume;
                        currentVolume = currentVolume - 1;
                        if (currentVolume < 0) {
                            currentVolume = 0;
                        }
                        try {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                        } catch (Exception e) { e.printStackTrace(); }
                        statusBar.setText(getString(R.string.player_Volume, String.valueOf(currentVolume)));
                    }
                }
            }
            return true;
        } catch (Exception e) { e.printStackTrace(); }
        return false;
    }

    /**
     * Prepares the resolved link from the message's data bundle. A URL path containing "/hls/"
     * forces the type to "m3u8". mediaUrl and mediaType are updated, so error retries and segment
     * reopens use the resolved link. Headers and user agent are locals that shadow the fields,
     * which keep the values set by playIndex.
     */
    public boolean handlePlayRequest(Message message) {
        String url = message.getData().getString("MediaUrl");
        String type = message.getData().getString("MediaType");
        if (url != null && url.contains("/hls/")) {
            type = "m3u8";
        }
        String headers = message.getData().getString("Headers");
        String userAgent = message.getData().getString("UserAgent");
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            mediaUrl = url;
            mediaType = type;
            AdReq.prepareAndPlay(MainPlayer.this, exoPlayer, url, type, headers, userAgent, "true");
        }
        return false;
    }

    public void resetExitPending() {
        exitPending = false;
    }

    public void onMenuSelected(DialogInterface dialog, int which) {
        if (which == 0) {
            menuFavorite(null);
        } else if (which == 1) {
            FavoriteButton(null);
        } else if (which == 2) {
            CategoryButton(null);
        }
    }

    /**
     * A list tap hides the panels, and in landscape goes fullscreen, before playing the item.
     */
    public void onMediaItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isPortrait()) {
            setFullscreen(true);
        }
        leftLayout.setVisibility(View.INVISIBLE);
        rightLayout.setVisibility(View.INVISIBLE);
        topMenuLayout.setVisibility(View.INVISIBLE);
        subMenuLayout.setVisibility(View.INVISIBLE);
        selectedIndex = position;
        playWithAds();
    }

    /**
     * Returning true consumes the long press, so no click follows it. Unlike a tap, this leaves
     * the panels as they are.
     */
    public boolean onMediaItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        playWithAds();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                statusBar.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                statusBar.setVisibility(View.INVISIBLE);
                statusBar.setText("");
                break;
        }
        return super.onTouchEvent(event);
    }

    public void startPopupPlayer() {
        // Does nothing if the popup service is already running. On Android M and later without
        // overlay permission, it shows a dialog whose OK opens this package's overlay settings,
        // and nothing else happens. Otherwise it saves the current item under the PopupPlayer_
        // keys and starts the service.
        if (AppUtils.isServiceRunning(this, PopupPlayer.class)) {
            return;
        }
        boolean overlayGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            overlayGranted = false;
            AppUtils.showDialog(this, getString(R.string.standoutplayer_Permission_Title),
                    getString(R.string.standoutplayer_Permission_Message),
                    getString(android.R.string.ok),
                    new PopupIntentClickListener(this, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()))),
                    getString(android.R.string.cancel), null);
        }
        if (overlayGranted) {
            Toast.makeText(MainPlayer.this, getString(R.string.standoutplayer_ToastMessage), Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = getSharedPreferences("DB", MODE_PRIVATE).edit();
            editor.putString("PopupPlayer_MediaNo", mediaNo);
            editor.putString("PopupPlayer_MediaName", mediaName);
            editor.putString("PopupPlayer_MediaUrl", mediaUrl);
            editor.putString("PopupPlayer_MediaType", mediaType);
            editor.putString("PopupPlayer_PlayerControl", playerControl);
            editor.putString("PopupPlayer_Headers", headers);
            editor.putString("PopupPlayer_UserAgent", userAgent);
            // commit writes the keys synchronously and reports success. The service is started and
            // this activity finished only after the current item has been saved.
            if (editor.commit()) {
                AdReq.startServiceCompat(this, new Intent(this, PopupPlayer.class));
                finish();
            }
        }
    }
}
