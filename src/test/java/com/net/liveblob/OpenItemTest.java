/*
 * Opens Main's rows by MediaNo and checks what each one starts: which activity or service, with
 * what MediaUrl and extras. It also checks toasts, posts to the server and the rating dialog. row
 * scrolls to a record's adapter position and returns its view; tap, longPress, open and resetFrom
 * build on it, while started, service and awaitToast poll until an asynchronous result shows up.
 * main is set by each test and replaced by restart, so the helpers always act on the current
 * screen.
 */
package com.net.liveblob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.media.adapter.ConfigRecord;
import com.net.liveblob.activity.Main;
import com.net.liveblob.playertype.BackgroundPlayer;
import com.net.liveblob.playertype.MainPlayer;
import com.net.liveblob.playertype.PopupPlayer;
import com.net.liveblob.playertype.WebPlayer;
import com.woxthebox.draglistview.DragListView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/** Open and player types, the long press and the rating dialog, from Main's rows. */
public class OpenItemTest extends AppTest {
    /**
     * The prefix of every served file URL; all expected MediaUrl values are built from it.
     */
    private static final String FILES = "https://apps.localhost/files/";
    private Main main;

    @Test
    public void openTypesReachThePlayerWithTheUrlTheyResolve() throws Exception {
        // Record 10 is copied four times, each copy with a new MediaNo and one changed field:
        // LinkIndex "last", LinkIndex "0", an unknown OpenType, and a MediaUrl pointing at
        // relative.html. Each copy is parsed from the same string, so no change leaks into the
        // next. The file is replaced before startMain, so the fetch at start returns these
        // records.
        JSONObject list = new JSONObject(new String(server.file("medialist.json"), "UTF-8"));
        JSONArray items = list.getJSONArray("MediaList");
        String graph = items.getJSONObject(10).toString();
        items.put(new JSONObject(graph).put("MediaNo", "115").put("LinkIndex", "last"));
        items.put(new JSONObject(graph).put("MediaNo", "116").put("LinkIndex", "0"));
        items.put(new JSONObject(graph).put("MediaNo", "117").put("OpenType", "other"));
        items.put(new JSONObject(graph).put("MediaNo", "118").put("MediaUrl", FILES + "relative.html"));
        server.addFile("medialist.json", list.toString());
        // The page holds a relative link before an absolute video source. Record 118 must resolve
        // to the video source.
        server.addFile("files/relative.html", "<a href=\"low.m3u8\"></a><video src=\"" + FILES + "stream.m3u8\">");
        main = startMain().get();

        assertEquals(FILES + "stream.m3u8", url(open("109", MainPlayer.class)));
        // Besides opening stream.m3u8, record 109 leads to a callback post whose source mentions
        // the low stream.
        assertTrue(server.posts(AppServer.CALLBACK_PATH).get(0).get("source").contains("stream-low.m3u8"));
        assertEquals(FILES + "stream.m3u8", url(open("110", MainPlayer.class)));
        tap("111");
        await(() -> dialog() instanceof AlertDialog);
        // Record 111 offers a two-entry chooser, and entry 1 opens the low stream. The LinkIndex
        // copies show the same order: "last" gives the low stream and "0" the main one.
        assertEquals(2, ((AlertDialog) dialog()).getListView().getCount());
        choose(1);
        assertEquals(FILES + "stream-low.m3u8", url(started(MainPlayer.class)));
        assertEquals(FILES + "stream-low.m3u8", url(open("115", MainPlayer.class)));
        assertEquals(FILES + "stream.m3u8", url(open("116", MainPlayer.class)));
        assertEquals(FILES + "stream.m3u8", url(open("118", MainPlayer.class)));
        assertEquals(FILES + "stream-low.m3u8", url(open("112", MainPlayer.class)));
        // Only the newest request for page.html is checked; agent and referer are joined into one
        // string to compare at once.
        var pages = server.requests("GET", "/files/page.html");
        var headers = pages.get(pages.size() - 1).headers();
        assertEquals("StandinAgent/1.0 " + FILES + "page.html", headers.get("User-Agent") + " " + headers.get("Referer"));
        assertEquals(FILES + "segment0.ts", url(open("113", MainPlayer.class)));

        // Record 114 fails to resolve. It shows the not-found toast and posts a report; poll
        // returns null until that report arrives.
        tap("114");
        awaitToast(R.string.opentype_Notfound);
        var report = poll(() -> server.posts(AppServer.REPORT_PATH).isEmpty() ? null
                : server.posts(AppServer.REPORT_PATH).get(0));
        assertEquals("114 fail pattern", report.get("MediaNo") + " " + report.get("Status") + " " + report.get("Message"));
        // The unknown OpenType gives the incompatible-content toast, and no activity starts.
        tap("117");
        awaitToast(R.string.opentype_IncompatibleContent);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void playerTypesStartWhatTheyName() {
        main = startMain().get();
        Intent play = open("101", MainPlayer.class);
        // MediaNo, name, type, PlayerControl and URL are joined into one string so a single
        // assertion checks every extra.
        assertEquals("101 Stand-in TV m3u8 true " + FILES + "stream.m3u8", play.getStringExtra("MediaNo") + " "
                + play.getStringExtra("MediaName") + " " + play.getStringExtra("MediaType") + " "
                + play.getStringExtra("PlayerControl") + " " + url(play));
        assertEquals(FILES + "page.html", url(open("104", WebPlayer.class)));
        ShadowSettings.setCanDrawOverlays(true);
        tap("102");
        idleFor(500);
        // No service has started after 500 ms, yet service() then finds PopupPlayer, so the popup
        // starts later than that. Its stream URL is stored in PopupPlayer_MediaUrl.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(PopupPlayer.class.getName(), service().getComponent().getClassName());
        assertEquals(FILES + "stream-low.m3u8", prefs().getString("PopupPlayer_MediaUrl", ""));
        // Without overlay permission no service starts. Instead a dialog appears, and its positive
        // button opens the system's overlay permission screen.
        ShadowSettings.setCanDrawOverlays(false);
        tap("102");
        idleFor(700);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        tap("103");
        Intent background = service();
        assertEquals(BackgroundPlayer.class.getName() + " " + FILES + "segment0.ts",
                background.getComponent().getClassName() + " " + url(background));

        ShadowToast.reset();
        // An external open carries the stream as intent data and shows no toast. Record 105
        // carries a custom tabs session extra, as a browser tab does.
        assertEquals(FILES + "stream.m3u8", open("106", null).getDataString());
        assertNull(ShadowToast.getTextOfLatestToast());
        Intent browser = open("105", null);
        assertEquals(FILES + "page.html", browser.getDataString());
        assertTrue(browser.hasExtra("android.support.customtabs.extra.SESSION"));
        tap("107");
        awaitToast(R.string.playertypes_IncompatibleContent);
        // Record 108 shows a dialog: button2 starts an activity with a download page as data, and
        // imageView2 closes the dialog.
        tap("108");
        idleFor(200);
        dialog().findViewById(R.id.button2).performClick();
        assertEquals("https://player-download.example/app", shadowOf(main).getNextStartedActivity().getDataString());
        dialog().findViewById(R.id.imageView2).performClick();
        assertFalse(dialog().isShowing());

        // With UseMXPlayer on but the player package absent, the error toast shows and the
        // preference is switched off. Once the package is installed, the intent targets its
        // ActivityScreen class and passes headers whose first entry is "User-Agent".
        prefs().edit().putBoolean("UseMXPlayer", true).commit();
        tap("101");
        awaitToast(R.string.settings_UseMXPlayer_Error);
        assertFalse(prefs().getBoolean("UseMXPlayer", true));
        PackageInfo player = new PackageInfo();
        player.packageName = "com.goplayer.videoplayer";
        shadowOf(main.getPackageManager()).installPackage(player);
        prefs().edit().putBoolean("UseMXPlayer", true).commit();
        Intent external = open("101", null);
        assertEquals("com.goplayer.videoplayer.ActivityScreen " + FILES + "stream.m3u8",
                external.getComponent().getClassName() + " " + external.getDataString());
        assertEquals("User-Agent", external.getStringArrayExtra("headers")[0]);
        assertEquals("com.goplayer.videoplayer.splash", open("108", null).getComponent().getClassName());
    }

    @Test
    public void longPressResolvesTheLinkThenOffersSevenChoicesForInAppPlayersAndThreeOtherwise() {
        main = startMain().get();
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(7, longPress("112").getCount());
        choose(0);
        assertEquals(FILES + "stream-low.m3u8", url(started(MainPlayer.class)));
        longPress("101");
        choose(1);
        Intent external = started(null);
        assertEquals("video/* " + FILES + "stream.m3u8", external.getType() + " " + external.getDataString());
        longPress("101");
        choose(2);
        assertEquals(PopupPlayer.class.getName(), service().getComponent().getClassName());
        longPress("101");
        choose(3);
        assertEquals(BackgroundPlayer.class.getName(), service().getComponent().getClassName());
        longPress("101");
        choose(6);
        assertTrue(prefs().getBoolean("UseGridView", false));
        resetFrom("101", 5);
        longPress("101");
        choose(4);
        assertTrue(((DragListView) main.findViewById(R.id.mediaDragList)).isDragEnabled());
        // The Back down and up go straight to the activity to leave sort mode before the next long
        // press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // A web-player record offers three choices. Because the grid is on, the third reads "List
        // view", and picking it turns UseGridView off.
        ListView menu = longPress("104");
        assertEquals("Sort Reset list List view", menu.getAdapter().getItem(0) + " " + menu.getAdapter().getItem(1)
                + " " + menu.getAdapter().getItem(2));
        choose(2);
        assertFalse(prefs().getBoolean("UseGridView", true));
        resetFrom("104", 1);
        longPress("104");
        choose(0);
        assertTrue(((DragListView) main.findViewById(R.id.mediaDragList)).isDragEnabled());
    }

    @Test
    public void ratingDialogOpensTheStoreOrTheFeedbackFormAndNeverKeepsItAway() {
        main = startMain().get();
        ((RatingBar) form(1)).setRating(4);
        assertEquals("https://play.google.com/store/apps/details?id=com.net.liveblob",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialog().isShowing());
        restart();
        ((RatingBar) form(1)).setRating(3);
        ((EditText) form(2)).setText("More channels");
        button(1);
        assertEquals("More channels", poll(() -> server.posts(AppServer.SEND_MESSAGE_PATH).isEmpty() ? null
                : server.posts(AppServer.SEND_MESSAGE_PATH).get(0)).get("Message"));
        awaitToast(R.string.rating_dialog_feedback_success);
        assertFalse(dialog().isShowing());
        restart();
        button(1);
        assertFalse(dialog().isShowing());
        restart();
        // After button 0 and a restart, no new dialog shows: dialog() is still the earlier one,
        // and it isn't showing.
        button(0);
        Dialog never = dialog();
        restart();
        assertTrue(dialog() == never && !never.isShowing());
    }

    private void restart() {
        // Replaces main, so the helpers that follow act on the new screen.
        main = openMain(null).get();
    }

    /** The rating dialog's views: header, stars, feedback text, and its row of two buttons. */
    private static View form(int index) {
        assertTrue(dialog() instanceof com.ads.request.DraggableView && dialog().isShowing());
        // Indexes into the first child of the dialog's content view: 0 header, 1 stars, 2 text, 3
        // button row.
        return ((ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    private static void button(int index) {
        ((ViewGroup) form(3)).getChildAt(index).performClick();
    }

    private static String url(Intent intent) {
        return intent.getStringExtra("MediaUrl");
    }

    /** The row's view; taps and long presses wait a second first, as opening is blocked that long. */
    private View row(String mediaNo) {
        idleFor(1100);
        // Searches Main.mediaList in order for the MediaNo, so the number must be present in the
        // list.
        int position = 0;
        while (!((ConfigRecord) Main.mediaList.get(position)).getMediaNo().equals(mediaNo)) {
            position++;
        }
        RecyclerView list = ((DragListView) main.findViewById(R.id.mediaDragList)).getRecyclerView();
        // Scrolling alone doesn't bind the row; idleFor(0) runs the layout, so a view holder
        // exists for the position.
        list.scrollToPosition(position);
        idleFor(0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(String mediaNo) {
        row(mediaNo).performClick();
        // Runs any work the click posted, without moving the clock.
        idleFor(0);
    }

    private ListView longPress(String mediaNo) {
        row(mediaNo).performLongClick();
        // Polls until an AlertDialog is showing, then returns its list so callers can count or
        // read the choices.
        return poll(() -> dialog() instanceof AlertDialog && dialog().isShowing() ? ((AlertDialog) dialog()).getListView() : null);
    }

    /** Reset list from the long-press menu: the list is fetched again as if never fetched. */
    private void resetFrom(String mediaNo, int choice) {
        // Fetches are counted first so that only a fresh request is examined. Its UpdateTime of
        // "0" shows the list is asked for as if never fetched.
        int fetches = server.posts(AppServer.MEDIA_LIST_PATH).size();
        longPress(mediaNo);
        choose(choice);
        await(() -> server.posts(AppServer.MEDIA_LIST_PATH).size() > fetches
                && !((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals("0", server.posts(AppServer.MEDIA_LIST_PATH).get(fetches).get("UpdateTime"));
    }

    private Intent open(String mediaNo, Class<?> screen) {
        tap(mediaNo);
        return started(screen);
    }

    /** The activity started next; screen null for an implicit one. */
    private Intent started(Class<?> screen) {
        // Polls until an activity is started, then takes that intent, so each call sees the next
        // start only.
        Intent next = poll(() -> shadowOf(main).getNextStartedActivity());
        if (screen != null) {
            assertEquals(screen.getName(), next.getComponent().getClassName());
        }
        return next;
    }

    private static Intent service() {
        return poll(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private static void awaitToast(int text) {
        // The string is resolved once. The poll then returns non-null only when the latest toast
        // matches it.
        String expected = RuntimeEnvironment.getApplication().getString(text);
        poll(() -> expected.equals(ShadowToast.getTextOfLatestToast()) ? expected : null);
    }
}
