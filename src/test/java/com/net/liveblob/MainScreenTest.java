/*
 * Drives Main under Robolectric as a user would, with key presses, taps, long presses, pulls to
 * refresh and finger drags, then checks the laid-out rows, Main's static mediaList and categories,
 * toasts, titles and stored preferences. Each input helper idles the looper after dispatching, so
 * later reads see the finished layout. Tests that check what lasts across starts call restart,
 * which destroys the current Main and goes through Splash again, so only stored state and the
 * server's list carry over. serve changes what the server returns before a pull or a menu refresh
 * asks for it.
 */
package com.net.liveblob;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.media.adapter.CategoryItem;
import com.media.adapter.ConfigRecord;
import com.media.adapter.MediaDragAdapter;
import com.net.liveblob.activity.Contact;
import com.net.liveblob.activity.Main;
import com.net.liveblob.activity.Settings;
import com.net.liveblob.activity.Splash;
import com.woxthebox.draglistview.DragListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Main's list, search, categories, favorites, sorting, menu and Back. */
public class MainScreenTest extends AppTest {
    /**
     * The exact toast text that a failed list fetch shows; it is checked after a failed pull and
     * again after a restart.
     */
    static final String SERVER_ERROR = "The server could not be reached. Please try again later.";

    /**
     * The other helpers read rows through this view's inner RecyclerView.
     */
    static DragListView list(Main main) {
        return main.findViewById(R.id.mediaDragList);
    }

    /** The names on the rows laid out now. */
    static List<String> shown(Main main) {
        // Idling first lets pending filtering, adapter updates and layout run. Only laid-out
        // children are read, so the result is the rows on screen, not the whole adapter.
        idleFor(20);
        RecyclerView rows = list(main).getRecyclerView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.MediaName)).getText().toString());
        }
        return names;
    }

    /** The list shows its first rows, unfiltered. */
    static void showsAll(Main main) {
        List<String> rows = shown(main);
        // More than three rows rules out a narrowed view such as one category, favorites or a
        // search. Matching the head of Main.mediaList checks both the content and the order: with
        // 14 names and 8 rows on screen, the rows must equal names 0 to 7.
        assertTrue(rows.size() > 3);
        assertEquals(names().subList(0, rows.size()), rows);
    }

    static View row(Main main, String name) {
        // The index comes from the visible rows, so the named row must be laid out on screen when
        // this is called.
        return list(main).getRecyclerView().getChildAt(shown(main).indexOf(name));
    }

    static View categoryRow(Main main, int i) {
        // This is a child index, so it matches category i only while the category list is not
        // scrolled.
        return ((ListView) main.findViewById(R.id.CategoryList)).getChildAt(i);
    }

    static List<String> names() {
        // Reads Main's static list, which covers rows that are off screen and shows hidden
        // categories as already removed.
        return Main.mediaList.stream().map(ConfigRecord::getMediaName).collect(Collectors.toList());
    }

    static String categories() {
        return Main.categories.stream().map(CategoryItem::getCategoryName).collect(Collectors.toList()).toString();
    }

    static void key(Main main, int code) {
        // Sends both down and up through the decor view so the activity handles the key as it
        // would a real press.
        main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idleFor(20);
    }

    static void tap(Main main, int id) {
        main.findViewById(id).performClick();
        idleFor(20);
    }

    static void menu(Main main, int which) {
        key(main, KeyEvent.KEYCODE_MENU);
        choose(which);
    }

    /** Long-presses "Stand-in Web" (its dialog: Sort, Reset list, Grid/List view) and picks a choice. */
    static void longPress(Main main, int which) {
        // Idles a second before the long press and 150 ms after it, so the dialog is showing when
        // choose picks from it.
        idleFor(1000);
        row(main, "Stand-in Web").performLongClick();
        idleFor(150);
        choose(which);
    }

    /** Pulls to refresh: the layout starts refreshing and tells its listener. */
    static void pull(Main main) throws Exception {
        SwipeRefreshLayout layout = main.findViewById(R.id.swipe_refresh_layout);
        // A real pull gesture calls the listener, but setRefreshing(true) only shows the spinner.
        // The test therefore reads the layout's private listener field and calls onRefresh itself,
        // which reproduces the gesture's effect.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    static void settle(Main main) {
        // Waits until refreshing stops, which happens whether the fetch passed or failed.
        await(() -> !((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    /** Drags a row by its handle, as a finger does, down by some rows; returns the rows shown before it lets go. */
    static List<String> drag(Main main, String name, float rows) {
        View handle = row(main, name).findViewById(R.id.DragLogo);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list(main).getLocationInWindow(origin);
        // Window coordinates are turned into the list's own space, with a 10 px inset so the touch
        // lands inside the handle. A drag of 2.5 rows that are 100 px high gives dy = 250.
        float x = at[0] - origin[0] + 10, y = at[1] - origin[1] + 10, dy = rows * row(main, name).getHeight();
        list(main).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves in ten steps of dy/10, each event 16 ms later and followed by a 16 ms idle, as
        // frames would arrive. With dy = 250, each step is 25 px, so the held row passes the rows
        // below it gradually.
        for (int i = 1; i <= 10; i++) {
            list(main).dispatchTouchEvent(MotionEvent.obtain(0, 16 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
            idleFor(16);
        }
        // The rows are read while the row is still held, so the caller sees the order mid-drag.
        // After the release, the one-second idle lets the drop finish before the caller reads the
        // list.
        List<String> moving = shown(main);
        list(main).dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        idleFor(1000);
        return moving;
    }

    /** Leaves Main and starts the app again (the licence is accepted by now). */
    static ActivityController<Main> restart(ActivityController<Main> old) {
        // The old Main is destroyed first, so the new one is built from Splash and sees only what
        // was stored.
        old.pause().stop().destroy();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        return openMain(awaitStarted(splash, Main.class));
    }

    /** The stand-in serves this list as newer than the app's. */
    void serve(String file) {
        server.setMediaList(file);
        server.setMediaListTime(Long.MAX_VALUE / 2);
    }

    @Test
    public void listComesOnStartOnPullAndFromTheMenuRefresh() throws Exception {
        Main main = startMain().get();
        // The fetch at start yields 14 records. A pull then replaces them with exactly the three
        // XY names, and menu entry 0, Refresh, restores the 14.
        assertEquals(14, names().size());
        serve("medialist-xy.json");
        pull(main);
        await(() -> names().equals(asList("XY Stream", "XY Radio", "XY Graph")));
        serve("medialist.json");
        key(main, KeyEvent.KEYCODE_MENU);
        assertEquals("Refresh", choose(0).get(0));
        await(() -> names().size() == 14);
        assertEquals("Stand-in TV", shown(main).get(0));
    }

    @Test
    public void everyListFormatIsReadWithItsCategories() throws Exception {
        Main main = startMain().get();
        // Each row gives a list file, the first name expected after loading it, and the
        // categories' toString. The XY format yields an empty third category name, and the others
        // start with "All categories". The first name is awaited because the list arrives
        // asynchronously.
        assertEquals("[Live TV, Radio, Web]", categories());
        String[][] formats = {
                {"medialist-xy.json", "XY Stream", "[XY News, XY Music, ]"},
                {"medialist-kanallar.json", "Kanal Stream", "[All categories, Ulusal, Haber]"},
                {"medialist.m3u", "M3U Stream", "[All categories, M3U News, M3U Music]"},
                {"medialist.xml", "XML Stream", "[All categories]"}};
        for (String[] format : formats) {
            serve(format[0]);
            pull(main);
            await(() -> names().get(0).equals(format[1]));
            assertEquals(format[2], categories());
        }
    }

    @Test
    public void passKeepsTheListFailureFallsBackToTheStoredOneAndTheSnackbarUpdates() throws Exception {
        ActivityController<Main> controller = startMain();
        int asked = server.posts("/media/list").size();
        server.setMediaList("medialist.m3u");
        server.setMediaListTime(1);
        pull(controller.get());
        settle(controller.get());
        assertEquals(asked + 1, server.posts("/media/list").size());
        assertEquals(14, names().size());
        // A file the server can't supply makes the fetch fail: the error toast shows and the
        // stored 14 records stay.
        server.setMediaList("missing.json");
        pull(controller.get());
        settle(controller.get());
        assertEquals(SERVER_ERROR, ShadowToast.getTextOfLatestToast());
        assertEquals(14, names().size());
        // Clearing toasts first proves that the toast seen after the restart comes from the fetch
        // at start failing again.
        ShadowToast.reset();
        Main main = restart(controller).get();
        assertEquals(SERVER_ERROR, ShadowToast.getTextOfLatestToast());
        assertEquals(14, names().size());

        // With AutoMediaListUpdate off, a newer list is not applied on its own. A snackbar offers
        // it, the 14 names stay until its action is clicked, and only then do the M3U names and
        // categories replace them.
        prefs().edit().putBoolean("AutoMediaListUpdate", false).commit();
        serve("medialist.m3u");
        pull(main);
        View decor = main.getWindow().getDecorView();
        await(() -> decor.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals(14, names().size());
        decor.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(asList("M3U Stream", "M3U Low", "M3U Radio"), names());
        assertEquals("[All categories, M3U News, M3U Music]", categories());
    }

    @Test
    public void searchLooksThroughTheWholeListAndNarrowsIt() {
        Main main = startMain().get();
        tap(main, R.id.nav_Favorite);
        assertEquals(0, shown(main).size());
        tap(main, R.id.action_Search);
        assertEquals("LiveBlob", main.getTitle().toString());
        ((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_Search).getActionView()).setQuery("popup", true);
        assertEquals(asList("Stand-in Popup"), shown(main));
        ((MediaDragAdapter) list(main).getAdapter()).getTextFilter().filter("stand-in");
        await(() -> shown(main).size() > 1);
        showsAll(main);
    }

    @Test
    public void categoryListFiltersAndItsEyeHidesACategoryAcrossStarts() {
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        tap(main, R.id.nav_Category);
        assertEquals(View.VISIBLE, main.findViewById(R.id.CategoryList).getVisibility());
        ((ListView) main.findViewById(R.id.CategoryList)).performItemClick(categoryRow(main, 1), 1, 1);
        assertEquals("Radio", main.getTitle().toString());
        assertEquals(asList("Stand-in Radio", "Stand-in Pattern", "Stand-in Missing"), shown(main));
        tap(main, R.id.nav_Category);
        // The eye button hides the category at once. After a restart 11 of 14 records remain, so
        // the hidden state was stored. Pressing the eye again brings all 14 back.
        categoryRow(main, 1).findViewById(R.id.VisibilityButton).performClick();
        assertFalse(names().contains("Stand-in Radio"));
        main = restart(controller).get();
        assertEquals(11, names().size());
        tap(main, R.id.nav_Category);
        categoryRow(main, 1).findViewById(R.id.VisibilityButton).performClick();
        assertEquals(14, names().size());
    }

    @Test
    public void heartAddsAndRemovesAFavoriteShownByBothFavoriteButtons() {
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        // Each of the two favorite buttons is checked here. nav_Favorite shows only favorites, and
        // action_Favorite pressed in favorites mode goes back to all rows. After a restart it
        // shows the stored favorite, and removing that favorite clears the row at once.
        row(main, "Stand-in Radio").findViewById(R.id.FavoriteButton).performClick();
        assertEquals("Added to favorites.", ShadowToast.getTextOfLatestToast());
        tap(main, R.id.nav_Favorite);
        assertEquals("Favorites", main.getTitle().toString());
        assertEquals(asList("Stand-in Radio"), shown(main));
        tap(main, R.id.action_Favorite);
        showsAll(main);
        main = restart(controller).get();
        tap(main, R.id.action_Favorite);
        assertEquals(asList("Stand-in Radio"), shown(main));
        row(main, "Stand-in Radio").findViewById(R.id.FavoriteButton).performClick();
        assertEquals("Removed from favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shown(main).size());
    }

    @Test
    public void sortModeDragKeepsTheOrderOnLeavingAndNextStartUntilReset() {
        ActivityController<Main> controller = startMain();
        Main main = controller.get();
        longPress(main, 0);
        assertTrue(list(main).isDragEnabled());
        assertEquals(asList("Stand-in Popup", "Stand-in Radio", "Stand-in TV"), drag(main, "Stand-in TV", 2.5f).subList(0, 3));
        List<String> sorted = names();
        assertTrue(sorted.indexOf("Stand-in TV") >= 2);
        showsAll(main);
        // Back ends sort mode. The stored MediaListData must then begin with the record whose
        // MediaNo is 102, which shows the new order was saved before the restart reads it.
        key(main, KeyEvent.KEYCODE_BACK);
        assertFalse(list(main).isDragEnabled());
        await(() -> prefs().getString("MediaListData", "").startsWith("[{\"MediaNo\":\"102\""));
        main = restart(controller).get();
        assertEquals(sorted, names());
        longPress(main, 1);
        await(() -> names().get(0).equals("Stand-in TV"));
    }

    @Test
    public void gridOrListViewIsKeptAcrossStarts() {
        ActivityController<Main> controller = startMain();
        // Choice 2 switches to the grid. After a restart the grid stays, the menu's second entry
        // reads "List view", and picking it stores UseGridView as false.
        longPress(controller.get(), 2);
        Main main = restart(controller).get();
        assertTrue(list(main).getRecyclerView().getLayoutManager() instanceof GridLayoutManager);
        key(main, KeyEvent.KEYCODE_MENU);
        assertEquals("List view", choose(1).get(1));
        assertFalse(list(main).getRecyclerView().getLayoutManager() instanceof GridLayoutManager);
        assertFalse(prefs().getBoolean("UseGridView", true));
    }

    @Test
    public void menuKeyAndNavButtonsLeadToTheirPlaces() {
        Main main = startMain().get();
        key(main, KeyEvent.KEYCODE_MENU);
        // choose returns the dialog's entries while picking one. The entries name the seven menu
        // places, and the pick here is Favorites.
        assertEquals(asList("Refresh", "Grid view", "Favorites", "Categories", "Sleep mode", "Contact", "Settings"), choose(2));
        assertEquals("Favorites", main.getTitle().toString());
        menu(main, 3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.CategoryList).getVisibility());
        menu(main, 4);
        // Sleep mode, from the menu or from its nav button, opens a dialog with six entries, the
        // first being "15 minutes". Here choose(-1) is used only to read those entries.
        assertEquals("15 minutes", choose(-1).get(0));
        tap(main, R.id.nav_SleepMode);
        assertEquals(6, choose(-1).size());
        menu(main, 5);
        awaitStarted(main, Contact.class);
        tap(main, R.id.nav_Contact);
        awaitStarted(main, Contact.class);
        menu(main, 6);
        awaitStarted(main, Settings.class);
        tap(main, R.id.nav_Settings);
        awaitStarted(main, Settings.class);
    }

    @Test
    public void backLeavesEachModeThenExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        // Each Back leaves one mode in turn: the category list, a chosen category, favorites and
        // sort mode. Only from the plain list does Back ask to confirm the exit.
        Main main = startMain().get();
        tap(main, R.id.nav_Category);
        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.CategoryList).getVisibility());
        tap(main, R.id.nav_Category);
        ((ListView) main.findViewById(R.id.CategoryList)).performItemClick(categoryRow(main, 1), 1, 1);
        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals("LiveBlob", main.getTitle().toString());
        showsAll(main);
        tap(main, R.id.nav_Favorite);
        key(main, KeyEvent.KEYCODE_BACK);
        showsAll(main);
        longPress(main, 0);
        key(main, KeyEvent.KEYCODE_BACK);
        assertFalse(list(main).isDragEnabled());
        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());
        // After 2000 ms the earlier press no longer counts, so the next Back asks again. Only a
        // further press within that window finishes the activity.
        idleFor(2000);
        key(main, KeyEvent.KEYCODE_BACK);
        assertFalse(main.isFinishing());
        key(main, KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
    }
}
