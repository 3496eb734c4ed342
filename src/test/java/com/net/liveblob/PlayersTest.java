/*
 * Drives the main, web, popup and background players and sleep mode through Robolectric, against
 * the test server the base class provides. Each test starts Main, and open() finds an item in
 * Main.mediaList and hands it to PlayerLauncher. The test then builds the activity or service from
 * the Intent that launch produced. Checks read back what the app sent to the server, such as
 * /report form posts and socket "event" payloads, counted in arrival order, along with toasts,
 * preferences, window attributes and view state. The tap and drag helpers idle the main looper
 * after each input, so work that input posted settles before the next assertion. Field main must
 * be set before open() runs, because launches start from it.
 */
package com.net.liveblob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ads.request.PlayerLauncher;
import com.media.adapter.ConfigRecord;
import com.media.adapter.MediaListAdapter;
import com.net.liveblob.activity.Main;
import com.net.liveblob.activity.SleepMode;
import com.net.liveblob.playertype.BackgroundPlayer;
import com.net.liveblob.playertype.MainPlayer;
import com.net.liveblob.playertype.PopupPlayer;
import com.net.liveblob.playertype.WebPlayer;
import com.net.liveblob.service.SleepModeService;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** The main, web, popup and background players and sleep mode. */
public class PlayersTest extends AppTest {
    /**
     * Base of the media files the test server serves; tests append names such as stream.m3u8,
     * page.html or missing.m3u8.
     */
    private static final String FILES = "https://apps.localhost/files/";
    /**
     * The Main activity the launches start from, and whose started activities open() reads; each
     * test assigns it before calling open() or player().
     */
    private Main main;

    /** Hands Main's item to PlayerLauncher (its own player type or the given one); returns what started. */
    private Intent open(String no, String type) {
        // Every item whose number matches is launched; if none matches, nothing starts and open()
        // returns whatever service intent is already queued, possibly null.
        for (ConfigRecord m : Main.mediaList) {
            if (m.getMediaNo().equals(no)) {
                // A null type keeps the item's own player type; open("112", "webplayer") instead
                // forces item 112 into the web player.
                PlayerLauncher.launchPlayer(main, type != null ? type : m.getPlayerType(), m.getPlayerControl(), no,
                        m.getMediaName(), m.getMediaUrl(), m.getMediaType(), m.getHeaders(), m.getUserAgent());
            }
        }
        // Half a second of looper time lets a delayed launch run before the started intents are
        // read.
        idleFor(500);
        Intent activity = shadowOf(main).getNextStartedActivity();
        // An activity start is looked for first; the popup and background players start as
        // services, so the service queue is the fallback.
        return activity != null ? activity : app().getNextStartedService();
    }

    /**
     * Starts Main, then builds the MainPlayer from the intent that item no launched, and takes it
     * through setup.
     */
    private ActivityController<MainPlayer> player(String no) {
        main = startMain().get();
        return Robolectric.buildActivity(MainPlayer.class, open(no, null)).setup();
    }

    private static <S extends Service> ServiceController<S> service(Class<S> type, Intent intent) {
        // One startCommand with start id 1; tests that restart the service call startCommand again
        // with id 2.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /**
     * Waits for at least n posts to /report and returns the nth form, 1-based; earlier forms stay
     * in the list, so report(1) can be asked for more than once.
     */
    private Map<String, String> report(int n) {
        await(() -> server.posts("/report").size() >= n);
        return server.posts("/report").get(n - 1);
    }

    /** The socket's "event" payloads once n came; await keeps the main looper running for the socket's thread. */
    private String event(int n) {
        // Also 1-based: event(2) waits until a second payload has arrived and returns that one.
        await(() -> server.received("event").size() >= n);
        return server.received("event").get(n - 1);
    }

    private static void tap(View view) {
        // performClick returns false when no click listener is set, so this assertion fails on a
        // button wired to nothing.
        assertTrue(view.performClick());
        idleFor(0);
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Sends a gesture from (20, 100): a down event, ten moves in equal steps 10 ms apart, and an
     * up event at 110 ms; drag(v, 0, 200) ends at (20, 300).
     */
    private static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        for (int i = 1; i <= 10; i++) {
            // Move i of 10 lies i/10 of the way, so with dy 200 the fifth move is at y 200.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + dx * i / 10, 100 + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 20 + dx, 100 + dy, 0));
        idleFor(0);
    }

    private static String stopped() {
        // Takes the next stopped service; with none stopped, the null result makes getComponent
        // throw, so callers use it only after a stop is expected.
        return app().getNextStoppedService().getComponent().getClassName();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void mainPlayerPlaysReportsAndMovesThroughTheList() {
        // With contentReport on, the player posts /report forms and sends socket events; it must
        // be stored before Main starts.
        prefs().edit().putBoolean("contentReport", true).commit();
        main = startMain().get();
        // Waiting for the device registration means the socket is connected before the player
        // sends its first event.
        await(() -> !server.received("deviceRegister").isEmpty());
        MainPlayer player = Robolectric.buildActivity(MainPlayer.class, open("101", null)).setup().get();
        // The first report names item 101 with status ok, and the socket event says playing.
        assertEquals("101 ok", report(1).get("MediaNo") + " " + report(1).get("Status"));
        assertTrue(event(1).contains("\"Action\":\"playing\""));
        // The right button moves to the next list item; the footer shows its name at once, while
        // the report for the new item, 103, and the stopped event for the old one come only after
        // the 1.5 s idle.
        tap(player.findViewById(R.id.RightButton));
        assertEquals("1 - Stand-in Radio", ((TextView) player.findViewById(R.id.footerMediaName)).getText().toString());
        idleFor(1500);
        assertEquals("103", report(2).get("MediaNo"));
        assertTrue(event(2).contains("\"Action\":\"stopped\""));
        // Pressing digit 0 leads, after 1.5 s, to a third report, for item 101.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
        idleFor(1500);
        assertEquals("101", report(3).get("MediaNo"));
        // A click on list row 1 reports item 103 with no extra idle.
        shadowOf((ListView) player.findViewById(R.id.MediaList)).performItemClick(1);
        assertEquals("103", report(4).get("MediaNo"));
    }

    @Test
    public void threeFailuresInARowSendTheFailReportAndScreenModeWaitsForPlayback() {
        main = startMain().get();
        // The item is pointed at a file the server does not have, so every load attempt fails.
        Intent intent = open("101", null).putExtra("MediaUrl", FILES + "missing.m3u8");
        MainPlayer player = Robolectric.buildActivity(MainPlayer.class, intent).setup().get();
        // A single fail report after three requests for the file: the player tries three times in
        // a row before it reports and toasts the failure.
        assertEquals("fail", report(1).get("Status"));
        assertEquals(3, server.requests("GET", "/files/missing.m3u8").size());
        assertEquals("Playback failed.", toast());
        // With nothing playing, the screen-mode button shows no mode name such as Scale; the
        // latest toast is still the failure message.
        tap(player.findViewById(R.id.menuScreenMode));
        assertEquals("Playback failed.", toast());
    }

    @Test
    public void playerCategoryDialogSkipsHiddenCategoriesAndFavoritesFilter() {
        // Category 1 is stored as hidden, so the dialog's first entry is Radio, which holds three
        // items.
        prefs().edit().putString("InvisibleCategory", "[\"1\"]").commit();
        MainPlayer player = player("103").get();
        ListView list = player.findViewById(R.id.MediaList);
        TextView category = player.findViewById(R.id.CategoryButton);
        tap(category);
        choose(0);
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("Radio", category.getText().toString());
        tap(player.findViewById(R.id.menuFavorite));
        // Favourites are stored as a JSON array of media numbers; the heart adds the current item,
        // 103.
        assertEquals("[\"103\"]", prefs().getString("Favorites", ""));
        // The favourites view narrows the list to the one favourite.
        tap(player.findViewById(R.id.favoritesViewButton));
        await(() -> list.getAdapter().getCount() == 1);
        MediaListAdapter adapter = (MediaListAdapter) list.getAdapter();
        // resetFilters drops the favourites filter on the adapter; after a layout pass the list
        // counts all three items again.
        adapter.resetFilters();
        list.layout(0, 0, 400, 400);
        assertEquals(3, list.getCount());
        // Leaving the favourites view returns to the Radio category with its three items.
        tap(player.findViewById(R.id.favoritesViewButton));
        await(() -> list.getAdapter().getCount() == 3 && category.getText().toString().equals("Radio"));
        adapter.resetFilters();
        // The longer query matches one item and its last word alone matches two, so a name matches
        // when it contains the whole query, whatever the case.
        adapter.getTextFilter().filter("stand-in pattern");
        await(() -> adapter.getCount() == 1);
        adapter.getTextFilter().filter("pattern");
        await(() -> adapter.getCount() == 2);
        // Without a media number the heart changes nothing.
        MainPlayer bare = Robolectric.buildActivity(MainPlayer.class, new Intent(main, MainPlayer.class).putExtra("MediaUrl", FILES + "stream.m3u8")).setup().get();
        // A player started from a bare URL has no media number, so two heart taps leave the stored
        // favourites as they were.
        tap(bare.findViewById(R.id.menuFavorite));
        tap(bare.findViewById(R.id.menuFavorite));
        assertEquals("[\"103\"]", prefs().getString("Favorites", ""));
    }

    @Test
    public void playerControlsVolumeMuteBrightnessScreenModeAndControlBar() {
        MainPlayer player = player("101").get();
        AudioManager audio = player.getSystemService(AudioManager.class);
        // Starting at 5 lets up and down each move one step: 6, then back to 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        tap(player.findViewById(R.id.VolUpButton));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(player.findViewById(R.id.VolDownButton));
        // Mute sets music volume to 0, and the second tap restores the 5 it had before.
        tap(player.findViewById(R.id.menuMute));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(player.findViewById(R.id.menuMute));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A 200 px downward drag on the decor view sets the window's screenBrightness to 0.5.
        drag(player.getWindow().getDecorView(), 0, 200);
        assertEquals(0.5f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        // Waits for the first report, that is, for playback, because screen mode does nothing
        // before playback.
        report(1);
        // The first press selects the Scale mode and names it in a toast.
        tap(player.findViewById(R.id.menuScreenMode));
        assertEquals("Scale", toast());
        View left = player.findViewById(R.id.leftLayout);
        // The menu key shows the left panel, the control-bar button hides it, and a drag of zero
        // length on the player view, in effect a tap, shows it again.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, left.getVisibility());
        tap(player.findViewById(R.id.menuControlBar));
        assertEquals(View.INVISIBLE, left.getVisibility());
        drag(player.findViewById(R.id.playerView), 0, 0);
        assertEquals(View.VISIBLE, left.getVisibility());
    }

    @Test
    public void ringingPausesExitWantsTwoPressesAndSleepOpensThePicker() {
        ActivityController<MainPlayer> controller = player("101");
        MainPlayer player = controller.get();
        report(1);
        // The pause follows the change from idle to ringing, so both broadcasts are sent in that
        // order.
        for (String state : new String[] {TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING}) {
            player.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
            idleFor(0);
        }
        assertEquals("Playback paused for a call.", toast());
        // The first exit press only warns; after 2 s the window has passed, so the next press
        // warns again instead of exiting.
        tap(player.findViewById(R.id.menuExit));
        assertEquals("Press again to exit.", toast());
        idleFor(2000);
        ShadowToast.reset();
        tap(player.findViewById(R.id.menuExit));
        assertEquals("Press again to exit.", toast());
        tap(player.findViewById(R.id.menuSleepMode));
        // The second duration starts the sleep service with Time 30; the first entry gives the 15
        // minutes of the sleep-mode test.
        choose(1);
        assertEquals(30, app().getNextStartedService().getIntExtra("Time", 0));
        controller.destroy();
    }

    @Test
    public void popupSwitchAsksForTheOverlayPermissionFirst() {
        MainPlayer player = player("101").get();
        // Both the popup button and launching popup item 102 first show a dialog, whose positive
        // button opens the overlay-permission settings for this package.
        for (Runnable start : new Runnable[] {() -> tap(player.findViewById(R.id.menuPopup)), () -> open("102", null)}) {
            start.run();
            idleFor(500);
            click(dialog(), DialogInterface.BUTTON_POSITIVE);
            Intent settings = app().getNextStartedActivity();
            assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION package:com.net.liveblob",
                    settings.getAction() + " " + settings.getData());
        }
        // While the permission is missing, the player stays open.
        assertFalse(player.isFinishing());
        // Once overlays are allowed, the popup service starts, the current URL is saved under
        // PopupPlayer_MediaUrl, and the main player finishes.
        ShadowSettings.setCanDrawOverlays(true);
        tap(player.findViewById(R.id.menuPopup));
        idleFor(500);
        assertEquals(PopupPlayer.class.getName(), app().getNextStartedService().getComponent().getClassName());
        assertEquals(FILES + "stream.m3u8", prefs().getString("PopupPlayer_MediaUrl", ""));
        assertTrue(player.isFinishing());
    }

    @Test
    public void webPlayerLoadsWithTheItemsHeadersWalksBackRefreshesAndReports() {
        prefs().edit().putBoolean("contentReport", true).commit();
        main = startMain().get();
        await(() -> !server.received("deviceRegister").isEmpty());
        // Reporting is on and the socket is registered before item 112 opens, so the started event
        // can be checked.
        ActivityController<WebPlayer> controller = Robolectric.buildActivity(WebPlayer.class, open("112", "webplayer")).setup();
        WebView web = controller.get().findViewById(R.id.webBrowser);
        assertEquals(FILES + "page.html", shadowOf(web).getLastLoadedUrl());
        // The item's headers go with the first load, and its user agent replaces the WebView's.
        assertEquals(Map.of("Referer", FILES + "page.html"), shadowOf(web).getLastAdditionalHttpHeaders());
        assertEquals("StandinAgent/1.0", web.getSettings().getUserAgentString());
        assertTrue(event(1).contains("\"Action\":\"started\""));
        // With two history entries, the first Back goes back and is consumed; the second finds
        // nothing to go back to and is passed on as false.
        shadowOf(web).pushEntryToHistory(FILES + "page.html");
        shadowOf(web).pushEntryToHistory(FILES + "update.html");
        // Robolectric's WebView hands keys to no listener, so Back goes to the one the player set.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The pull shows the spinner; its end animation is not run here, so its listener is called.
        SwipeRefreshLayout refresh = controller.get().findViewById(R.id.swipe_refresh_layout);
        // A 400 px pull on the refresh layout starts the spinner.
        drag(refresh, 0, 400);
        assertTrue(refresh.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Taking the web player through pause, stop and destroy sends the stopped event.
        controller.pause().stop().destroy();
        assertTrue(event(2).contains("\"Action\":\"stopped\""));
    }

    @Test
    public void popupPlayerOverlayPlaysDragsAndStops() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        main = startMain().get();
        ServiceController<PopupPlayer> popup = service(PopupPlayer.class, open("102", null));
        // Overlay windows are read from the window manager's shadow; the count is taken after the
        // first start.
        ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(WindowManager.class));
        int shown = windows.getViews().size();
        // A second start replaces the first overlay.
        popup.startCommand(0, 2);
        List<View> views = windows.getViews();
        assertEquals(shown, views.size());
        View overlay = views.get(views.size() - 1);
        // Playback has begun once the progress bar is gone.
        await(() -> overlay.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The window moves with the drag by (100, 40), ending at 105,45, so it started at 5,5.
        drag(overlay.findViewById(R.id.dragButton), 100, 40);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals("105,45", params.x + "," + params.y);
        // The close button stops the popup service.
        tap(overlay.findViewById(R.id.closeButton));
        assertEquals(PopupPlayer.class.getName(), stopped());
        // The foreground notification's tap intent also stops the popup service.
        shadowOf(popup.get()).getLastForegroundNotification().contentIntent.send();
        idleFor(0);
        assertEquals(PopupPlayer.class.getName(), stopped());
        popup.destroy();
        // Destroying the service removes its overlay from the window manager.
        assertFalse(windows.getViews().contains(overlay));
        // A start with no media extras falls back to the saved PopupPlayer_MediaUrl; pointed at a
        // missing file, the service stops.
        prefs().edit().putString("PopupPlayer_MediaUrl", FILES + "missing.m3u8").commit();
        service(PopupPlayer.class, new Intent(main, PopupPlayer.class));
        await(() -> app().getNextStoppedService() != null);
    }

    @Test
    public void backgroundPlayerPlaysWithItsNotificationAndMainsBarStopsIt() {
        main = startMain().get();
        Intent intent = open("103", null);
        // The foreground notification's title is the item's name.
        BackgroundPlayer background = service(BackgroundPlayer.class, intent).get();
        assertEquals("Stand-in Radio", shadowOf(background).getLastForegroundNotification().extras.getString("android.title"));
        // One request for the first segment shows that the stream is being fetched.
        await(() -> server.requests("GET", "/files/segment0.ts").size() == 1);
        // Main's background bar appears and shows the media name.
        View bar = main.findViewById(R.id.BackgroundControllerRelativeLayout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Stand-in Radio", ((TextView) main.findViewById(R.id.MediaName)).getText().toString());
        // The bar hears this app alone.
        assertTrue(app().getRegisteredReceivers().stream().anyMatch(r -> r.intentFilter.hasAction(
                "com.net.liveblob.receiver.backgroundPlayerStatus") && r.flags == Context.RECEIVER_NOT_EXPORTED));
        // Main's play button stops the background service and hides the bar.
        tap(main.findViewById(R.id.playButton));
        assertEquals(BackgroundPlayer.class.getName(), stopped());
        assertEquals(View.GONE, bar.getVisibility());
        // With an rtmp URL, the background service stops itself.
        BackgroundPlayer rtmp = service(BackgroundPlayer.class, intent.putExtra("MediaUrl", "rtmp://apps.localhost/live")).get();
        await(() -> shadowOf(rtmp).isStoppedBySelf());
    }

    @Test
    public void sleepModeCountsDownWarnsStopsThePlayersAndShowsTheSleepScreen() throws Exception {
        main = startMain().get();
        tap(main.findViewById(R.id.nav_SleepMode));
        // The first choice is 15 minutes, and the toast says so.
        choose(0);
        assertEquals("Sleep mode on: the players stop in 15 minutes.", toast());
        Intent intent = app().getNextStartedService();
        ServiceController<SleepModeService> early = service(SleepModeService.class, intent);
        // Tapping the countdown notification stops the sleep service.
        shadowOf(early.get()).getLastForegroundNotification().contentIntent.send();
        idleFor(0);
        assertEquals(SleepModeService.class.getName(), stopped());
        // Another pick replaces the countdown under way.
        Timer first = ReflectionHelpers.getField(early.get(), "minuteTimer");
        early.startCommand(0, 2);
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
        early.destroy();
        // Time 1: the minute tick comes at once and starts the warnings, the first 10 s later.
        ServiceController<SleepModeService> sleep = service(SleepModeService.class, intent.putExtra("Time", 1));
        await(() -> "Sleep mode: playback stops in 50 seconds.".equals(toast()));
        // The next warnings and the end, through the service's own countdown task rather than 50 s more.
        Runnable tick = ReflectionHelpers.callConstructor(Class.forName(SleepModeService.class.getName() + "$CountdownTask")
                .asSubclass(Runnable.class), ReflectionHelpers.ClassParameter.from(SleepModeService.class, sleep.get()));
        // Each tick removes 10 s, so the warnings read 40, 30, 20 and 10 seconds.
        for (int seconds = 40; seconds > 0; seconds -= 10) {
            tick.run();
            idleFor(0);
            assertEquals("Sleep mode: playback stops in " + seconds + " seconds.", toast());
        }
        // The fifth tick reaches zero: the background player, popup player and sleep service stop
        // in that order, and the sleep screen starts.
        tick.run();
        assertEquals(BackgroundPlayer.class.getName(), stopped());
        assertEquals(PopupPlayer.class.getName(), stopped());
        assertEquals(SleepModeService.class.getName(), stopped());
        Intent screen = app().getNextStartedActivity();
        SleepMode sleepMode = Robolectric.buildActivity(SleepMode.class, screen).setup().get();
        // The sleep screen finishes by itself within 5 s.
        idleFor(5000);
        assertTrue(sleepMode.isFinishing());
        sleep.destroy();
    }
}
