/*
 * Main screen of a media catalogue: it loads a cached JSON media list and category list from
 * preferences and shows them in a draggable grid or list. It refreshes that data from a media
 * server on a background thread and lets the user filter by category, favorites or search text. A
 * tap opens an item through MediaLinkOpener, sometimes after an interstitial or Unity video ad,
 * while the item waits in waitingMediaListItem until the ad closes. Banner and interstitial ads
 * start only after the consent check, and a Socket.IO connection answers server events. The static
 * lists and filter flags are shared by updateList, the adapters and the many helper listeners that
 * call back into the public methods.
 */
package com.net.liveblob.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.net.liveblob.R;
import com.net.liveblob.helpers.DisconnectListener;
import com.net.liveblob.helpers.MainEventListener;
import com.net.liveblob.helpers.MainItemClickListener;
import com.net.liveblob.helpers.MainHandlerCallback;
import com.net.liveblob.helpers.MainSocketListener;
import com.net.liveblob.helpers.MainMessageHandler;
import com.net.liveblob.helpers.MainLoginListener;
import com.net.liveblob.helpers.MainDataListener;
import com.net.liveblob.helpers.MainErrorListener;
import com.net.liveblob.helpers.MainTargetHandler;
import com.net.liveblob.helpers.MainOptionClickListener;
import com.net.liveblob.helpers.MainMenuClickListener;
import com.net.liveblob.helpers.MainDialogClickListener;
import com.net.liveblob.helpers.MainRunnable;
import com.net.liveblob.helpers.MainMessageRunnable;
import com.net.liveblob.helpers.MainCallbackRunnable;
import com.net.liveblob.helpers.MainRetryRunnable;
import com.net.liveblob.helpers.MainVersionRunnable;
import com.net.liveblob.helpers.MainPermissionRunnable;
import com.net.liveblob.helpers.MainTaskRunnable;
import com.net.liveblob.helpers.MainPairRunnable;
import com.net.liveblob.helpers.MainSecondTaskRunnable;
import com.net.liveblob.helpers.MainRefreshRunnable;
import com.net.liveblob.helpers.MainLoadRunnable;
import com.net.liveblob.helpers.MainUpdateRunnable;
import com.net.liveblob.helpers.MainBindRunnable;
import com.net.liveblob.helpers.MainBackClickListener;
import com.net.liveblob.helpers.MainContactClickListener;
import com.net.liveblob.helpers.MainSleepClickListener;
import com.net.liveblob.helpers.MainSettingsClickListener;
import com.net.liveblob.helpers.MainDragClickListener;
import com.net.liveblob.helpers.MainStringClickListener;
import com.net.liveblob.helpers.MainFocusListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.media.adapter.CategoryItem;
import com.media.adapter.CategoryAdapter;
import com.media.adapter.ConfigRecord;
import com.media.adapter.MediaDragAdapter;
import com.ads.request.AdReq;
import com.ads.request.AppUtils;
import com.ads.request.MediaLinkOpener;
import com.ads.request.PlayerLauncher;
import com.ads.request.HttpHelper;
import com.ads.request.SleepActivity;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.UnityBanners;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so these lists outlive a single activity instance; onCreate and updateList clear
     * them before refilling, and the adapters hold the same list objects, so they must be mutated
     * in place rather than replaced.
     */
    public static List<CategoryItem> categories = new ArrayList<>();
    public static List<ConfigRecord> mediaList = new ArrayList<>();
    public static List<String> invisibleCategoryNos = new ArrayList<>();
    /**
     * Static so other classes can emit on the same connection; onDestroy disconnects it and sets
     * it back to null.
     */
    public static Socket socket = null;
    /**
     * Epoch seconds before which no new interstitial may be shown; being static, the cooldown
     * carries over to a recreated activity in the same process.
     */
    public static long nextAdTime = 0;

    /**
     * Registered in onCreate for the package-scoped MediaList action and unregistered in
     * onDestroy.
     */
    BroadcastReceiver mediaReceiver = new MediaActionReceiver();

    private boolean useDarkTheme = false;
    private String searchQuery = "";
    /**
     * "0" means no category filter; any other value is a CategoryNo that is passed to the
     * adapter's category filter.
     */
    private String filterCategoryNo = "0";
    private boolean categoryFilterActive = false;
    private boolean favoritesFilterActive = false;
    private SharedPreferences prefs;
    private String mediaServerUrl;     
    private String mediaListJson;    
    private String categoryListJson;
    private SwipeRefreshLayout swipeRefresh;
    private DragListView dragList;
    private ListView listView;
    private TextView notFoundMessage;
    private MenuItem searchMenuItem;
    private MenuItem favoriteMenuItem;
    private MediaDragAdapter dragAdapter;
    private CategoryAdapter categoryAdapter;
    /**
     * One entry per shown media item, keyed by the item's index in the source JSON array, so
     * hidden items leave gaps in the ids.
     */
    private ArrayList<Pair<Long, String>> mediaDragItems = new ArrayList<>();
    private List<String> favoriteMediaNos = new ArrayList<>();
    /**
     * Epoch seconds of the request in progress, set by fetchMediaList and stored as "LastUpdate"
     * only once a new MediaList is accepted.
     */
    private long lastUpdate;
    /**
     * Debounce flag: a tap or long tap sets it, and a delayed runnable posted 1000 ms later is
     * expected to clear it through clearClickBlock or releaseClickBlock.
     */
    private boolean clickBlocked = false;
    private boolean doubleBackToExitPressedOnce = false;
    private AdView adView;
    private RelativeLayout adMobView;
    private Handler adMobHandler;
    private View detailsView;
    private InterstitialAd interstitialAd;
    private String interstitialAdUnitId;
    /**
     * Counts taps left until the next interstitial; proceed resets it to adPeriod - 1 after each
     * ad and lets it go negative while the time cooldown is still running.
     */
    private int adCounter = 0;
    private int adPeriod;
    private int adTimeout;
    private String bannerAdUnitId;
    private boolean bannerAds = false;
    /**
     * Starts as the user's preference, but after the first load it acts as a readiness flag: false
     * while a load is in flight, true again once the ad loads or fails.
     */
    private boolean interstitialAds = false;
    private ConsentInformation consentInformation;
    private ImageButton menuCategory;
    private ImageButton menuSleep;
    private ImageButton menuContact;
    private ImageButton menuSettings;
    /**
     * The item whose opening is deferred until the interstitial or Unity video ad finishes.
     */
    private ConfigRecord waitingMediaListItem = null;
    private IUnityAdsListener unityAdsListener;

    /**
     * Consent is only requested when a publisher id is configured; with an empty id, initAd is
     * never reached from here, so ads stay off.
     */
    public void requestConsent() {
        String publisherId = prefs.getString("AdMobPublisherId", getString(R.string.admob_publisherid));
        if (!publisherId.equals("")) {
            String[] publisherIds = {publisherId};
            consentInformation = ConsentInformation.getInstance(this);
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentListener());
        }
    }

    /**
     * Runs MainRunnable on a new plain thread, so nothing that touches views may run there
     * directly.
     */
    private void fetchMedia() {
        new Thread(new MainRunnable(this)).start();
    }

    /**
     * Called only after consent handling, so ad requests are never built before the consent status
     * is known.
     */
    public void initAd() {
        MobileAds.initialize(this);
        loadAdView();
        loadInterstitial();
    }

    /**
     * Does nothing unless banner ads are enabled; the view is attached to adMobView only after the
     * first successful load, so a failed load leaves the container hidden.
     */
    private void loadAdView() {
        if (bannerAds) {
            adMobView = findViewById(R.id.adMobView);
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(bannerAdUnitId);
            // The anonymous subclass replaces onAdLoaded so the view is added to the layout, and
            // it keeps the base class's 60 second retry on failure.
            adView.setAdListener(new BannerAdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A refreshed banner loads again into the view that is already shown.
                    if (adView.getParent() == null)
                        adMobView.addView(adView);
                    adMobView.setVisibility(View.VISIBLE);
                }

                public void restartBanner() {
                    if (Main.this.adView != null) {
                        Main.this.adView.loadAd(AdReq.req(Main.this));
                    }
                }
            });
            adView.loadAd(AdReq.req(Main.this));
        }
    }

    /**
     * Creates a fresh InterstitialAd and starts loading it when the flag allows.
     */
    private void loadInterstitial() {
        if (interstitialAds) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(interstitialAdUnitId);
            interstitialAd.setAdListener(new InterstitialAdListener());
            // Cleared before loadAd so proceed will not try to show the ad until
            // InterstitialAdListener reports a load or a failure.
            interstitialAds = false;
            interstitialAd.loadAd(AdReq.req(this));
        }
    }

    /**
     * Toggles between the favorites-only view and the unfiltered list; either way the search text
     * and category filter are cleared first, so only one filter is ever active.
     */
    private void toggleFavorites() {
        searchQuery = "";
        searchMenuItem.collapseActionView();
        if (favoritesFilterActive) {
            setTitle(getString(R.string.app_name));
            categoryFilterActive = false;
            favoritesFilterActive = false;
            filterCategoryNo = "0";
            dragAdapter.resetFilters();
            dragAdapter.getTextFilter().filter("");
        } else {
            setTitle(getString(R.string.action_Favorites));
            categoryFilterActive = false;
            favoritesFilterActive = true;
            filterCategoryNo = "0";
            dragAdapter.resetFilters();
            dragAdapter.getFavoriteFilter().filter("1");
        }
        showMediaList();
    }

    private void saveMediaListInBackground() {
        new Thread(new MainVersionRunnable(this)).start();
    }

    /**
     * Builds a new adapter over the same shared lists; 3 columns in portrait, 6 in landscape, so
     * onConfigurationChanged must call this again after a rotation.
     */
    private void gridView() {
        int columnCount = 3;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 6;
        }
        dragAdapter = new MediaDragAdapter(
                this, mediaDragItems, mediaList, R.layout.mediadraglistgridviewrow, R.id.DragLogo,
                false, notFoundMessage, useDarkTheme);
        dragAdapter.setFavoriteMediaNos(favoriteMediaNos);
        dragList.setAdapter(dragAdapter, true);
        dragList.setCanDragHorizontally(true);
        dragList.setCustomDragItem(null);
        dragList.setLayoutManager(new GridLayoutManager(this, columnCount));
    }

    /**
     * Single-column layout that only allows vertical drags, using DragViewItem to draw the
     * floating copy of the dragged row.
     */
    private void listView() {
        dragAdapter = new MediaDragAdapter(
                this, mediaDragItems, mediaList, R.layout.mediadraglistlistviewrow, R.id.DragLogo,
                false, notFoundMessage, useDarkTheme);
        dragAdapter.setFavoriteMediaNos(favoriteMediaNos);
        dragList.setAdapter(dragAdapter, true);
        dragList.setCanDragHorizontally(false);
        dragList.setCustomDragItem(new DragViewItem(this, R.layout.mediadraglistlistviewrow, useDarkTheme));
        dragList.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Entering drag mode first clears every filter so that the visible positions match mediaList
     * indices, which DragListener relies on when it moves entries.
     */
    private void setDragMode(boolean drag) {
        setTitle(getString(R.string.app_name));
        searchQuery = "";
        searchMenuItem.collapseActionView();
        categoryFilterActive = false;
        favoritesFilterActive = false;
        filterCategoryNo = "0";
        dragAdapter.resetFilters();
        dragAdapter.getTextFilter().filter("");
        if (drag) {
            dragList.setDragEnabled(true);
            favoriteMenuItem.setVisible(false);
            searchMenuItem.setVisible(false);
            // Pull-to-refresh is turned off while sorting so the swipe gesture cannot start a
            // fetch that would rebuild the list under the drag.
            swipeRefresh.setEnabled(false);
            dragAdapter.setEditing(true);
        } else {
            dragList.setDragEnabled(false);
            favoriteMenuItem.setVisible(true);
            searchMenuItem.setVisible(true);
            swipeRefresh.setEnabled(true);
            dragAdapter.setEditing(false);
            // Leaving drag mode is the point where the new order is persisted, on a background
            // thread.
            saveMediaListInBackground();
        }
        dragAdapter.notifyDataSetChanged();
        dragAdapter.resetFilters();
    }

    /**
     * Hands every field of the record to MediaLinkOpener; MainTargetHandler receives the outcome
     * together with the same record.
     */
    public void openMedia(ConfigRecord item) {
        new MediaLinkOpener().dispatchByOpenType(
                this,
                item.getMediaNo(),
                item.getMediaName(),
                item.getMediaUrl(),
                item.getMediaType(),
                item.getPlayerType(),
                item.getPlayerControl(),
                item.getOpenType(),
                item.getPatternText(),
                item.getStaticText(),
                item.getLinkIndex(),
                item.getHeaders(),
                item.getUserAgent(),
                new MainTargetHandler(this, item));
    }

    /**
     * Without a usable interstitial or with a period of 0 or less, items open immediately and the
     * ad counter is left alone.
     */
    private void proceed(ConfigRecord item) {
        if (!interstitialAds || interstitialAd == null || adPeriod <= 0) {
            openMedia(item);
            return;
        }
        // Example with adPeriod 5 and adTimeout 0: the first tap shows an ad and sets the counter
        // to 4, the next four taps open directly and count down to 0, and the sixth tap shows an
        // ad again.
        if (adCounter <= 0 && nextAdTime < System.currentTimeMillis() / 1000) {
            if (interstitialAd.isLoaded()) {
                nextAdTime = System.currentTimeMillis() / 1000 + adTimeout;
                // show() is posted to the main looper so it runs on the UI thread, whichever
                // thread called proceed.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.show();
                    }
                });
                waitingMediaListItem = item;
                adCounter = adPeriod;
                adCounter--;
            } else if (UnityAds.isReady("video")) {
                nextAdTime = System.currentTimeMillis() / 1000 + adTimeout;
                UnityAds.show(this, "video");
                waitingMediaListItem = item;
                adCounter = adPeriod;
                adCounter--;
            } else {
                // No ad is ready from either source: reload the interstitial and open the item at
                // once so the tap is never lost.
                interstitialAds = false;
                interstitialAd.loadAd(AdReq.req(this));
                openMedia(item);
            }
        } else {
            // Counts down even while the time cooldown blocks ads, so the counter can go negative
            // and the next eligible tap shows an ad.
            openMedia(item);
            adCounter--;
        }
    }

    /**
     * The media list and the category list share one area; exactly one of them is visible at a
     * time.
     */
    private void showMediaList() {
        swipeRefresh.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    private void showCategoryList() {
        swipeRefresh.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds categories, mediaDragItems and mediaList from the cached JSON strings and notifies
     * both adapters; it must run on the UI thread because it touches views.
     */
    private void updateList() {
        try {
            String currentNo;
            String currentName;
            String[] categoryNoParts;
            String[] categoryNameParts;
            boolean shown;

            List<String> categoryCollectionNos = new ArrayList<>();
            JSONArray jsonCategoryList = new JSONArray(categoryListJson);
            JSONArray jsonMediaList = new JSONArray(mediaListJson);
            // All three lists are cleared together so that position n in mediaList and
            // mediaDragItems always describes the same item.
            categories.clear();
            mediaDragItems.clear();
            mediaList.clear();

            for (int categoryIndex = 0; categoryIndex < jsonCategoryList.length(); categoryIndex++) {
                JSONObject mediaCategory = jsonCategoryList.getJSONObject(categoryIndex);
                String categoryNo = mediaCategory.getString("CategoryNo");
                String categoryName = mediaCategory.getString("CategoryName");
                String categoryDescription = mediaCategory.getString("Description");
                String categoryLogoUrl = mediaCategory.getString("CategoryLogo");

                // Entries with an empty CategoryNo or a number already seen are skipped, so
                // duplicates in the category JSON produce one entry.
                if (!categoryNo.equals("") && !categoryCollectionNos.contains(categoryNo)) {
                    categoryCollectionNos.add(categoryNo);
                    categories.add(new CategoryItem(categoryNo, categoryName, categoryDescription,
                            categoryLogoUrl));
                }
            }
            // With no category list, a single "0" entry is added, which onCategorySelected treats
            // as showing everything.
            if (categories.size() == 0) {
                categories.add(new CategoryItem("0", getString(R.string.menu_AllCategories), "", ""));
            }
            for (int mediaIndex = 0; mediaIndex < jsonMediaList.length(); mediaIndex++) {
                JSONObject mediaItem = jsonMediaList.getJSONObject(mediaIndex);

                currentNo = mediaItem.getString("CategoryNo");
                currentName = mediaItem.getString("CategoryName");

                // a media entry may belong to several categories separated by '|'
                categoryNoParts = currentNo.split("\\|");
                categoryNameParts = currentName.split("\\|");

                shown = true;
                // An empty CategoryNo splits into one empty part, so it takes this branch and is
                // not added as a category.
                if (categoryNoParts.length == 1) {

                    if (!currentNo.equals("") && !categoryCollectionNos.contains(currentNo)) {
                        categoryCollectionNos.add(currentNo);
                        categories.add(new CategoryItem(currentNo, currentName, "", ""));
                    }

                    if (invisibleCategoryNos.contains(currentNo)) {
                        shown = false;
                    }
                } else {

                    // Example: CategoryNo "2|5" with CategoryName "News" gives parts ["2","5"] and
                    // names ["News"]; category 5 gets an empty name because index 1 is past the
                    // end of the name parts.
                    for (int subIndex = 0; subIndex < categoryNoParts.length; subIndex++) {

                        if (!categoryNoParts[subIndex].isEmpty() && !categoryCollectionNos.contains(categoryNoParts[subIndex])) {
                            categoryCollectionNos.add(categoryNoParts[subIndex]);
                            categories.add(new CategoryItem(categoryNoParts[subIndex],
                                    subIndex < categoryNameParts.length ? categoryNameParts[subIndex] : "", "", ""));
                        }

                        // An item is hidden if any one of its categories is hidden.
                        if (invisibleCategoryNos.contains(categoryNoParts[subIndex])) {
                            shown = false;
                        }
                    }
                }
                if (shown) {
                    // The id is the item's JSON index, not its position among shown items.
                    mediaDragItems.add(new Pair<>((long) mediaIndex, ""));
                    mediaList.add(new ConfigRecord(
                            mediaItem.getString("MediaNo"),
                            mediaItem.getString("MediaName"),
                            mediaItem.getString("CategoryNo"),
                            mediaItem.getString("CategoryName"),
                            mediaItem.getString("Description"),
                            mediaItem.getString("MediaLogo"),
                            mediaItem.getString("MediaUrl"),
                            mediaItem.getString("MediaType"),
                            mediaItem.getString("PlayerType"),
                            mediaItem.getString("PlayerControl"),
                            mediaItem.getString("OpenType"),
                            mediaItem.getString("PatternText"),
                            mediaItem.getString("StaticText"),
                            mediaItem.getString("LinkIndex"),
                            mediaItem.getString("Headers"),
                            mediaItem.getString("UserAgent"),
                            mediaItem.getString("LastUpdate")));
                }
            }
            categoryAdapter.notifyDataSetChanged();
            dragAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            notFoundMessage.setText(getString(R.string.main_DragListEmpty));
        } catch (Throwable t) {
            notFoundMessage.setText(getString(R.string.main_DragListEmpty));
            throw t;
        }
        // The empty message is only hidden here, never shown, so it keeps the text set above or by
        // the adapter.
        swipeRefresh.setRefreshing(false);
        if (mediaList.size() > 0) {
            notFoundMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the "UseGridView" preference and rebuilds the adapter for the new layout after
     * clearing all filters.
     */
    private void toggleGridView() {
        setTitle(getString(R.string.app_name));
        searchQuery = "";
        searchMenuItem.collapseActionView();
        categoryFilterActive = false;
        favoritesFilterActive = false;
        filterCategoryNo = "0";
        dragAdapter.resetFilters();
        dragAdapter.getTextFilter().filter("");
        SharedPreferences.Editor editor = prefs.edit();

        if (prefs.getBoolean("UseGridView", false)) {
            editor.putBoolean("UseGridView", false);
            editor.apply();
            listView();
        } else {
            editor.putBoolean("UseGridView", true);
            editor.apply();
            gridView();
        }
    }

    /**
     * Called from a row's favorite button; the button's parent must be a RelativeLayout that
     * contains the R.id.MediaNo text view.
     */
    public void FavoriteButton(View view) {
        String mediaNo = ((TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.MediaNo)).getText().toString();
        int messageId;
        if (!favoriteMediaNos.contains(mediaNo)) {
            favoriteMediaNos.add(mediaNo);
            messageId = R.string.main_favorite_Added;
        } else {
            // Removes every copy of the number; the i-- keeps the index on the element that slid
            // into the removed slot.
            for (int i = 0; i < favoriteMediaNos.size(); i++) {
                if (mediaNo.equals(favoriteMediaNos.get(i))) {
                    favoriteMediaNos.remove(i);
                    i--;
                }
            }
            messageId = R.string.main_favorite_Removed;
        }
        Toast.makeText(this, getString(messageId), Toast.LENGTH_LONG).show();
        JSONArray favoritesArray = new JSONArray(favoriteMediaNos);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Favorites", favoritesArray.toString());
        editor.apply();
        dragAdapter.setFavoriteMediaNos(favoriteMediaNos);
        dragAdapter.resetFilters();
        // Reapplies the one active filter in priority order category, favorites, search, none, so
        // the row disappears at once from the favorites view when it is removed.
        if (categoryFilterActive && !filterCategoryNo.equals("0")) {
            dragAdapter.getCategoryFilter().filter(filterCategoryNo);
        } else if (favoritesFilterActive) {
            dragAdapter.getFavoriteFilter().filter("1");
        } else if (!searchQuery.equals("")) {
            dragAdapter.getTextFilter().filter(searchQuery);
        } else {
            dragAdapter.getTextFilter().filter("");
        }
    }

    /**
     * Toggles whether a category is hidden, persists the set as a JSON string under
     * "InvisibleCategory" and rebuilds the lists so hidden items drop out.
     */
    public void VisibilityButton(View view) {
        String categoryNo = ((TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.CategoryNo)).getText().toString();
        if (!invisibleCategoryNos.contains(categoryNo)) {
            invisibleCategoryNos.add(categoryNo);
        } else {
            for (int i = 0; i < invisibleCategoryNos.size(); i++) {
                if (categoryNo.equals(invisibleCategoryNos.get(i))) {
                    invisibleCategoryNos.remove(i);
                    i--;
                }
            }
        }
        categoryAdapter.setHiddenCategories(invisibleCategoryNos);
        JSONArray invisibleArray = new JSONArray(invisibleCategoryNos);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("InvisibleCategory", invisibleArray.toString());
        editor.apply();
        // updateList reads the cached JSON rather than the server, so hiding or showing a category
        // needs no network.
        updateList();
    }

    /**
     * Its three choices follow the order of the short list built in showPlayerMenu's default
     * branch: 0 sort, 1 reset, 2 grid or list.
     */
    public void onMainMenuChoice(DialogInterface dialog, int which) {
        if (which == 0) {
            setDragMode(true);
        } else if (which == 1) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("LastUpdate", 0);
            editor.putString("MediaListHash", "");
            // Resetting "LastUpdate" to 0 and the hash to empty makes the next fetch treat any
            // response as new; commit is synchronous, and only a successful write starts the
            // refresh.
            if (editor.commit()) {
                onRefresh();
            }
        } else if (which == 2) {
            toggleGridView();
        }
    }

    /**
     * Uses the player settings from the record but the URL, type, headers and user agent from the
     * message, which may differ after link resolution.
     */
    public void launchPlayer(Message msg, ConfigRecord config) {
        String mediaUrl = msg.getData().getString("MediaUrl");
        // Any resolved URL containing "/hls/" is played as "m3u8" whatever type the message
        // reports.
        PlayerLauncher.launchPlayer(
                this,
                config.getPlayerType(),
                config.getPlayerControl(),
                config.getMediaNo(),
                config.getMediaName(),
                mediaUrl,
                mediaUrl != null && mediaUrl.contains("/hls/") ? "m3u8" : msg.getData().getString("MediaType"),
                msg.getData().getString("Headers"),
                msg.getData().getString("UserAgent")
        );
    }

    /**
     * Opening the categories ends drag mode first, which also saves the current order.
     */
    public void onCategoryClick(View view) {
        if (dragList.isDragEnabled()) {
            setDragMode(false);
        }
        if (listView.getVisibility() == View.VISIBLE) {
            showMediaList();
        } else {
            showCategoryList();
        }
    }

    /**
     * Focusing the search box drops category and favorites filters and re-applies the last
     * submitted query.
     */
    public void onSearchFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setTitle(getString(R.string.app_name));
            categoryFilterActive = false;
            favoritesFilterActive = false;
            filterCategoryNo = "0";
            showMediaList();
            dragAdapter.resetFilters();
            dragAdapter.getTextFilter().filter(searchQuery);
        }
    }

    /**
     * The category is read from the tapped row's hidden text views, not from the adapter position.
     */
    public void onCategorySelected(AdapterView parent, View rowView, int listIndex, long clickedRowId) {
        searchQuery = "";
        searchMenuItem.collapseActionView();
        favoritesFilterActive = false;
        dragAdapter.resetFilters();
        String categoryNo = ((TextView) rowView.findViewById(R.id.CategoryNo)).getText().toString();
        String categoryName = ((TextView) rowView.findViewById(R.id.CategoryName)).getText().toString();
        // "0" is the all-categories entry and clears the filter instead of filtering by it.
        if (!categoryNo.equals("0")) {
            setTitle(categoryName);
            categoryFilterActive = true;
            filterCategoryNo = categoryNo;
            dragAdapter.getCategoryFilter().filter(filterCategoryNo);
        } else {
            setTitle(getString(R.string.app_name));
            categoryFilterActive = false;
            filterCategoryNo = "0";
            dragAdapter.getTextFilter().filter("");
        }
        showMediaList();
    }

    /**
     * Ignored while sorting or during the 1000 ms debounce window, so a double tap opens the item
     * only once.
     */
    public void onMediaListItem(ConfigRecord item) {
        if (!dragList.isDragEnabled() && !clickBlocked) {
            clickBlocked = true;
            new Handler().postDelayed(new MainLoadRunnable(this), 1000);
            proceed(item);
        }
    }

    /**
     * numItem follows the order of the long list built in showPlayerMenu's first branch: 0 play, 1
     * external, 2 popup, 3 background, 4 sort, 5 reset, 6 grid or list.
     */
    public void onPlayerChoice(ConfigRecord config, String mediaUrl, String mediaType, String headersString, String userAgent, DialogInterface dialogInterface, int numItem) {
        if (numItem == 0) {
            PlayerLauncher.launchPlayer(this, "mainplayer", "true", config.getMediaNo(), config.getMediaName(), mediaUrl, mediaType, headersString, userAgent);
        } else if (numItem == 1) {
            try {
                Intent videoIntent = new Intent(android.content.Intent.ACTION_VIEW);
                videoIntent.setDataAndType(Uri.parse(mediaUrl), "video/*");
                startActivity(videoIntent);
            } catch (Exception e) {
                // no external player available, fall back to the main player
                PlayerLauncher.launchPlayer(this, "mainplayer", "true", config.getMediaNo(), config.getMediaName(), mediaUrl, mediaType, headersString, userAgent);
            }
        } else if (numItem == 2) {
            PlayerLauncher.launchPlayer(this, "popupplayer", "true", config.getMediaNo(), config.getMediaName(), mediaUrl, mediaType, headersString, userAgent);
        } else if (numItem == 3) {
            PlayerLauncher.launchPlayer(this, "backgroundplayer", "true", config.getMediaNo(), config.getMediaName(), mediaUrl, mediaType, headersString, userAgent);
        } else if (numItem == 4) {
            setDragMode(true);
        } else if (numItem == 5) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("LastUpdate", 0);
            editor.putString("MediaListHash", "");
            if (editor.commit()) {
                onRefresh();
            }
        } else if (numItem == 6) {
            toggleGridView();
        }
    }

    /**
     * With "AutoMediaListUpdate" on (the default) the new data is stored and shown at once;
     * otherwise the user is offered an update action in a snackbar.
     */
    public void handleUpdateResponse(String response, String hash) {
        if (prefs.getBoolean("AutoMediaListUpdate", true)) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("CategoryList")) {
                    try {
                        categoryListJson = json.getString("CategoryList");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("CategoryListData", categoryListJson);
                        editor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A response without a CategoryList stores "[]", so updateList builds the
                    // categories from the media entries alone.
                    categoryListJson = "[]";
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("CategoryListData", "[]");
                    editor.apply();
                }
                // Without a MediaList the cached list, "LastUpdate" and the hash are kept, so the
                // same response counts as new on the next fetch.
                if (json.has("MediaList")) {
                    try {
                        mediaListJson = json.getString("MediaList");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("LastUpdate", lastUpdate);
                        editor.putString("ListVersion", "3.0.0");
                        editor.putString("MediaListData", mediaListJson);
                        editor.putString("MediaListHash", hash);
                        editor.apply();
                        Toast.makeText(this, getString(R.string.main_update_successfull), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.main_MemoryError), Toast.LENGTH_LONG).show();
                    }
                }
                updateList();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.main_update_error), Toast.LENGTH_LONG).show();
            }
        } else {
            // setDuration(10000) overrides LENGTH_SHORT, so the snackbar stays for 10 seconds; its
            // action holds the response and hash until tapped.
            Snackbar snackbar = Snackbar
                    .make(dragList, getString(R.string.main_update_message), Snackbar.LENGTH_SHORT);
            snackbar.setAction(getString(R.string.main_Update), new MainStringClickListener(this, response, hash));
            snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            snackbar.setDuration(10000);
            snackbar.show();
        }
    }

    /**
     * Applies a response without checking the auto-update preference; a parse failure rebuilds
     * from the cache only when nothing is shown yet, otherwise it just stops the spinner.
     */
    public void onUpdateAction(String response, String hash, View view) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("CategoryList")) {
                try {
                    categoryListJson = json.getString("CategoryList");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("CategoryListData", categoryListJson);
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                categoryListJson = "[]";
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("CategoryListData", "[]");
                editor.apply();
            }
            if (json.has("MediaList")) {
                try {
                    mediaListJson = json.getString("MediaList");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("LastUpdate", lastUpdate);
                    editor.putString("ListVersion", "3.0.0");
                    editor.putString("MediaListData", mediaListJson);
                    editor.putString("MediaListHash", hash);
                    editor.apply();
                    Toast.makeText(this, getString(R.string.main_update_successfull), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.main_MemoryError), Toast.LENGTH_LONG).show();
                }
            }
            updateList();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.main_update_error), Toast.LENGTH_LONG).show();
            if (mediaList.size() == 0) {
                updateList();
            } else {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Handles the "setSettings" socket event; only the "contentReport" flag is read from the first
     * argument, and any other key is ignored.
     */
    public void onContentReport(Object[] args) {
        try {
            JSONObject json = new JSONObject(args[0].toString());
            if (json.has("contentReport")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("contentReport", json.getBoolean("contentReport"));
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defers the work 100 ms through MainBindRunnable; returning false, as a Handler.Callback
     * does, leaves the message unconsumed.
     */
    public boolean onPlayerMessage(ConfigRecord config, Message msg) {

        new Handler().postDelayed(new MainBindRunnable(this, msg, config), 100);
        return false;
    }

    /**
     * The indices follow the list built in onKeyDown; cases 3 to 6 reuse the bottom bar's click
     * listeners through callOnClick.
     */
    public void onOptionChoice(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                onRefresh();
                break;
            case 1:
                toggleGridView();
                break;
            case 2:
                toggleFavorites();
                break;
            case 3:
                menuCategory.callOnClick();
                break;
            case 4:
                menuSleep.callOnClick();
                break;
            case 5:
                menuContact.callOnClick();
                break;
            case 6:
                menuSettings.callOnClick();
                break;
            default:
                break;
        }
    }

    /**
     * Both branches check isFinishing before building the dialog, since showing one on a finishing
     * activity fails.
     */
    public void showPlayerMenu(Message msg, ConfigRecord config) {
        String mediaUrl = msg.getData().getString("MediaUrl");
        // The same "/hls/" rule as launchPlayer, applied before the choice is offered.
        String mediaType = mediaUrl != null && mediaUrl.contains("/hls/") ? "m3u8" : msg.getData().getString("MediaType");
        String headersString = msg.getData().getString("Headers");
        String userAgent = msg.getData().getString("UserAgent");
        AlertDialog.Builder alertDialog;
        switch (config.getPlayerType()) {
            case "backgroundplayer":
            case "defaultserviceplayer":
            case "vitamioserviceplayer":
            case "defaultplayer":
            case "mainplayer":
            case "mediaplayer":
            case "vitamioplayer": {
                if (isFinishing()) {
                    return;
                }
                List<CharSequence> alertItems = new ArrayList<>();
                alertItems.add(getString(R.string.open_menu_Play));
                alertItems.add(getString(R.string.open_menu_ExternalPlayer));
                alertItems.add(getString(R.string.open_menu_PopupPlayer));
                alertItems.add(getString(R.string.open_menu_BackgroundPlayer));
                alertItems.add(getString(R.string.open_menu_Sort));
                alertItems.add(getString(R.string.open_menu_Reset));
                alertItems.add(prefs.getBoolean("UseGridView", false) ? getString(R.string.open_menu_ListView) : getString(R.string.open_menu_GridView));
                final CharSequence[] alertContentArray = alertItems.toArray(new CharSequence[alertItems.size()]);
                alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(config.getMediaName());
                alertDialog.setItems(alertContentArray, new MainDialogClickListener(this, config, mediaUrl, mediaType, headersString, userAgent));
                break;
            }
            default: {
                if (isFinishing()) {
                    return;
                }
                List<CharSequence> alertItems = new ArrayList<>();
                alertItems.add(getString(R.string.open_menu_Sort));
                alertItems.add(getString(R.string.open_menu_Reset));
                alertItems.add(prefs.getBoolean("UseGridView", false) ? getString(R.string.open_menu_ListView) : getString(R.string.open_menu_GridView));
                final CharSequence[] alertContentArray = alertItems.toArray(new CharSequence[alertItems.size()]);
                alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(config.getMediaName());
                alertDialog.setItems(alertContentArray, new MainMenuClickListener(this));
                break;
            }
        }
        alertDialog.show();
    }

    public void onFavoritesClick(View view) {
        toggleFavorites();
    }

    /**
     * A long tap uses the same debounce as a tap but dispatches straight to MediaLinkOpener with
     * MainHandlerCallback, without the ad gate.
     */
    public void onMediaListLongItem(ConfigRecord config) {
        if (!dragList.isDragEnabled() && !clickBlocked) {
            clickBlocked = true;
            new Handler().postDelayed(new MainPermissionRunnable(this), 1000);
            new MediaLinkOpener().dispatchByOpenType(
                    this,
                    config.getMediaNo(),
                    config.getMediaName(),
                    config.getMediaUrl(),
                    config.getMediaType(),
                    config.getPlayerType(),
                    config.getPlayerControl(),
                    config.getOpenType(),
                    config.getPatternText(),
                    config.getStaticText(),
                    config.getLinkIndex(),
                    config.getHeaders(),
                    config.getUserAgent(),
                    new MainHandlerCallback(this, config));
        }
    }

    /**
     * Handles the "showNotification" socket event and shows a notification whose fields all come
     * from the payload; a missing key throws and the notification is skipped.
     */
    public void onShowNotification(Object[] args) {
        try {
            JSONObject json = new JSONObject(args[0].toString());
            boolean notify = true;
            String packageName = json.getString("package");
            if (!packageName.equals("")) {
                boolean available = false;
                try {
                    getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
                    available = true;
                } catch (Exception e) {
                }
                // getPackageInfo throws when the package is not installed. The notification shows
                // only when "packageExists" matches the real state, e.g. packageExists false and
                // the package absent gives notify true.
                notify = json.getBoolean("packageExists") == available;
            }
            if (notify) {
                AdReq.showNotificationWithImage(
                        getBaseContext(),
                        json.getString("setNotificationID"),
                        json.getString("setTicker"),
                        json.getString("setContentIcon"),
                        json.getString("setContentTitle"),
                        json.getString("setContentText"),
                        json.getBoolean("NoClearEnabled"),
                        json.getBoolean("SoundEnabled"),
                        json.getBoolean("VibrationEnabled"),
                        json.getBoolean("openedReport"),
                        json.getBoolean("receivedReport"),
                        json.getString("setUri")
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same 100 ms deferral as onPlayerMessage, but through MainMessageRunnable.
     */
    public boolean onMediaPlayMessage(ConfigRecord config, Message msg) {
        new Handler().postDelayed(new MainMessageRunnable(this, msg, config), 100);
        return false;
    }

    public void onSleepClick(View view) {
        SleepActivity.startSleepMode(this, useDarkTheme);
    }

    /**
     * Handles the "shutdown" socket event; the arguments are not read.
     */
    public void openSleepScreen(Object[] args) {
        Intent intent = new Intent(this, SleepMode.class);
        // CLEAR_TASK, which needs NEW_TASK with it, removes every activity in the task, this one
        // included, before SleepMode starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Also bound to the swipe gesture. The first pull while a filter or search is active only
     * clears it and stops the spinner; a fetch starts only from the unfiltered list.
     */
    @Override
    public void onRefresh() {
        // Computed before the filters are reset below, otherwise every pull would count as
        // unfiltered.
        boolean enabled = !categoryFilterActive && !favoritesFilterActive && searchQuery.equals("");
        setTitle(getString(R.string.app_name));
        searchQuery = "";
        searchMenuItem.collapseActionView();
        categoryFilterActive = false;
        favoritesFilterActive = false;
        filterCategoryNo = "0";
        dragAdapter.resetFilters();
        dragAdapter.getTextFilter().filter("");
        swipeRefresh.setRefreshing(enabled);
        if (enabled) {
            fetchMedia();
        }
    }

    public void onContactClick(View view) {
        startActivity(new Intent(this, Contact.class));
    }

    /**
     * Handles the socket's connect event by sending "deviceRegister" with device and app details;
     * any error is only logged.
     */
    public void registerDevice(Object[] args) {
        Log.i("export", "EVENT_CONNECT");
        try {
            String deviceBrand = Build.MANUFACTURER;
            // Build fields can be null, and JSONObject.put with a null value drops the key, so
            // nulls become empty strings to keep every key in the payload.
            if (deviceBrand == null) {
                deviceBrand = "";
            }
            String deviceModel = Build.MODEL;
            if (deviceModel == null) {
                deviceModel = "";
            }
            String osVersion = Build.VERSION.RELEASE;
            if (osVersion == null) {
                osVersion = "";
            }
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("DeviceNo", prefs.getLong("DeviceNo", 0));
            deviceInfo.put("DeviceHash", prefs.getString("DeviceHash", ""));
            deviceInfo.put("Token", AppUtils.getFirebaseToken(this));
            deviceInfo.put("UserID", AppUtils.getUserId(this));
            deviceInfo.put("DeviceManufacturer", deviceBrand);
            deviceInfo.put("DeviceModel", deviceModel);
            deviceInfo.put("OsLanguage", Locale.getDefault().toString());
            deviceInfo.put("OsVersion", osVersion);
            deviceInfo.put("Time", System.currentTimeMillis() / 1000);
            deviceInfo.put("TimeZone", AppUtils.getTimeZoneOffset());
            String displayName = "";
            try {
                PackageManager pm = getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(getPackageName(), 0);
                displayName = pm.getApplicationLabel(info).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            deviceInfo.put("AppName", displayName);
            deviceInfo.put("PackageName", getPackageName());
            deviceInfo.put("VersionCode", 4);
            deviceInfo.put("VersionName", "3.0.0");
            socket.emit("deviceRegister", deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSettingsClick(View view) {
        Intent settingsIntent = new Intent(this, Settings.class);
        startActivity(settingsIntent);
    }

    /**
     * Answers the server's "getIP2Location" request with the result of AdReq.fetchCountryInfo
     * under "result".
     */
    public void onIpLookup(Object[] args) {
        try {
            JSONObject location = new JSONObject();
            location.put("result", AdReq.fetchCountryInfo(this, prefs));
            socket.emit("responseIP2Location", location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseClickBlock() {
        clickBlocked = false;
    }

    /**
     * Each press undoes one layer in this order: category list, drag mode, active filter; only
     * from the plain list does a second press within the window finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (listView.getVisibility() == View.VISIBLE) {
            showMediaList();
        } else if (dragList.isDragEnabled()) {
            setDragMode(false);
        } else if (categoryFilterActive || favoritesFilterActive) {
            setTitle(getString(R.string.app_name));
            searchQuery = "";
            categoryFilterActive = false;
            favoritesFilterActive = false;
            filterCategoryNo = "0";
            dragAdapter.resetFilters();
            dragAdapter.getTextFilter().filter("");
        } else if (doubleBackToExitPressedOnce) {
            finish();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.main_exit_Message, Toast.LENGTH_SHORT).show();
            // The first press arms the exit; MainRefreshRunnable runs 2000 ms later, and
            // resetBackPress is what clears the flag again.
            new Handler().postDelayed(new MainRefreshRunnable(this), 2000);
        }
    }

    /**
     * Only the grid depends on orientation, since its column count changes, so the list layout is
     * not rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
        if (prefs.getBoolean("UseGridView", false)) {
            gridView();
            setTitle(getString(R.string.app_name));
            searchQuery = "";
            // The menu may not have been created yet, so the search item can still be null here.
            if(searchMenuItem != null){
                searchMenuItem.collapseActionView();
            }
            categoryFilterActive = false;
            favoritesFilterActive = false;
            filterCategoryNo = "0";
            dragAdapter.resetFilters();
            dragAdapter.getTextFilter().filter("");
        }
        // Cancels a pending banner retry before the banner it would reload is destroyed.
        if (adMobHandler != null) {
            adMobHandler.removeCallbacksAndMessages(null);
            adMobHandler = null;
        }
        if (adView != null) {
            adMobView.setVisibility(View.GONE);
            adMobView.removeView(adView);
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        if (bannerAds && adMobView != null) {
            loadAdView();
        }
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
            // The flag is forced back to true so loadInterstitial's gate passes and a fresh ad is
            // created.
            interstitialAds = true;
            loadInterstitial();
        }
    }

    /**
     * Order matters: prefs are read before setTheme, setTheme runs before setContentView, and the
     * views are found before gridView or listView use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("DB", MODE_PRIVATE);
        useDarkTheme = prefs.getBoolean("UseDarkTheme",false);
        // A theme only takes effect when set before the content view is inflated.
        if (useDarkTheme) {
            setTheme(R.style.BlackTheme);
        }
        setContentView(R.layout.activity_main);
        AppUtils.setFullscreen(true, getWindow());

        AdReq.showRatingDialog(this, prefs);

        // Ad settings come from preferences, with an ad every 5 taps and no time cooldown by
        // default.
        adPeriod = prefs.getInt("AdsPeriod", 5);
        adTimeout = prefs.getInt("AdsTimeout", 0);
        bannerAdUnitId = prefs.getString("AdMobBannerAdUnitId", getString(R.string.admob_bannerunitid));
        bannerAds = prefs.getBoolean("AdMobBannerAds", false);
        interstitialAdUnitId = prefs.getString("AdMobInterstitialAdUnitId", getString(R.string.admob_interstitialunitid));
        interstitialAds = prefs.getBoolean("AdMobInterstitialAds", false);
        // Consent is requested only if some ad type is on; initAd runs from ConsentListener, not
        // from here.
        if (bannerAds || interstitialAds) {
            requestConsent();
        }

        // When a Unity video finishes, the interstitial is reloaded and the item that triggered
        // the ad is opened, mirroring InterstitialAdListener.onAdClosed.
        unityAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {
                Log.e("Unity Ads ", "Ready");
            }

            @Override
            public void onUnityAdsStart(String s) {
            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                if (Main.this.interstitialAd != null) {
                    Main.this.interstitialAds = false;
                    Main.this.interstitialAd.loadAd(AdReq.req(Main.this));
                    if (Main.this.waitingMediaListItem != null) {
                        Main.this.openMedia(Main.this.waitingMediaListItem);
                        Main.this.waitingMediaListItem = null;
                    }
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                Log.e("Unity Error: ", " " + s);
            }
        };
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(this, getResources().getString(R.string.unity_id), getResources().getBoolean(R.bool.unity_test_ad));
        UnityBanners.loadBanner(this, "banner");
        // The image loader is configured once here before any adapter loads logos; tasks run
        // last-in first-out, so images for rows just scrolled into view come first.
        ImageLoaderConfiguration.Builder imageConf = new ImageLoaderConfiguration.Builder(this);
        imageConf.threadPriority(Thread.MIN_PRIORITY);
        imageConf.denyCacheImageMultipleSizesInMemory();
        imageConf.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // Disk cache limit of 52428800 bytes, which is 50 × 1024 × 1024.
        imageConf.diskCacheSize(52428800);
        imageConf.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(imageConf.build());
        categoryListJson = prefs.getString("CategoryListData", "[]");
        mediaListJson = prefs.getString("MediaListData", "[]");
        mediaServerUrl = prefs.getString("MediaServerUrl", "");
        // The static lists may still hold data from an earlier instance, so they are emptied
        // before the cached JSON is loaded.
        categories.clear();
        mediaDragItems.clear();
        mediaList.clear();
        String invisibleCategoryJson = prefs.getString("InvisibleCategory", "[]");

        try {
            invisibleCategoryNos.clear();
            JSONArray jsonArray = new JSONArray(invisibleCategoryJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                String node = jsonArray.get(i).toString();
                invisibleCategoryNos.add(node);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Hidden categories are loaded before this adapter is built so it can mark them from the
        // start.
        categoryAdapter = new CategoryAdapter(this, categories, useDarkTheme);
        categoryAdapter.setHiddenCategories(invisibleCategoryNos);
        listView = findViewById(R.id.CategoryList);
        listView.setAdapter(categoryAdapter);
        listView.setOnItemClickListener(new MainItemClickListener(this));
        notFoundMessage = findViewById(R.id.mediaDragListEmpty);
        dragList = findViewById(R.id.mediaDragList);
        dragList.getRecyclerView().setVerticalScrollBarEnabled(true);
        // The saved layout choice decides which adapter is built first.
        if (prefs.getBoolean("UseGridView", false)) {
            gridView();
        } else {
            listView();
        }
        dragList.setDragEnabled(false);
        dragList.setDragListListener(new DragListener());

        menuCategory = findViewById(R.id.nav_Category);
        menuCategory.setOnClickListener(new MainDragClickListener(this));
        ImageButton menuFavorites = findViewById(R.id.nav_Favorite);
        menuFavorites.setOnClickListener(new MainBackClickListener(this));
        menuSleep = findViewById(R.id.nav_SleepMode);
        menuSleep.setOnClickListener(new MainSleepClickListener(this));
        menuContact = findViewById(R.id.nav_Contact);
        menuContact.setOnClickListener(new MainContactClickListener(this));
        menuSettings = findViewById(R.id.nav_Settings);
        menuSettings.setOnClickListener(new MainSettingsClickListener(this));

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorLight, R.color.colorDark);
        swipeRefresh.setOnRefreshListener(this);
        // Posted so MainUpdateRunnable runs after the layout is attached.
        swipeRefresh.post(new MainUpdateRunnable(this));

        IntentFilter filter = new IntentFilter();
        // The action is prefixed with the package name, so only this app's MediaList broadcasts
        // match.
        filter.addAction(getPackageName() + ".receiver.MediaList");
        AppUtils.registerAppReceiver(this, mediaReceiver, filter);

        try {
            // forceNew gives a new connection rather than a shared manager, and reconnection lets
            // the client retry after drops.
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.reconnection = true;
            options.secure = true;

            // Each server event name is bound to its helper listener before connect, so no early
            // event is missed.
            socket = IO.socket("https://" + getString(R.string.app_host) + ":8080", options);
            socket.on(Socket.EVENT_CONNECT, new MainDataListener(this));
            socket.on(Socket.EVENT_DISCONNECT, DisconnectListener.instance);
            socket.on("getIP2Location", new MainLoginListener(this));
            socket.on("setSettings", new MainErrorListener(this));
            socket.on("showNotification", new MainSocketListener(this));
            socket.on("shutdown", new MainEventListener(this));
            socket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * The search and favorite items are only assigned here, so they are null until the options
	 * menu has been created.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main_menu, menu);
        favoriteMenuItem = menu.findItem(R.id.action_Favorite);
        searchMenuItem = menu.findItem(R.id.action_Search);
        searchMenuItem.setOnActionExpandListener(new SearchExpandListener());
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextFocusChangeListener(new MainFocusListener(this));
        searchView.setOnQueryTextListener(new SearchQueryListener());
        return true;
    }

    /**
     * Tears down the socket, the banner retry handler, the banner view and the Unity listener so
     * none of them keeps a reference to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (socket != null) {
            socket.disconnect();
            socket = null;
        }
        if (adMobHandler != null) {
            adMobHandler.removeCallbacksAndMessages(null);
            adMobHandler = null;
        }
        if (adView != null) {
            adMobView.removeView(adView);
            adView.destroy();
            adView = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        UnityAds.removeListener(unityAdsListener);
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // the error is logged rather than crashing.
        try {
            this.unregisterReceiver(mediaReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The hardware menu key opens a dialog whose item order must match the cases in
     * onOptionChoice.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            List<CharSequence> alertItems = new ArrayList<>();
            alertItems.add(getString(R.string.open_menu_Reflesh));
            alertItems.add(getString(prefs.getBoolean("UseGridView", false) ? R.string.open_menu_ListView : R.string.open_menu_GridView));
            alertItems.add(getString(R.string.action_Favorites));
            alertItems.add(getString(R.string.action_Category));
            alertItems.add(getString(R.string.action_SleepMode));
            alertItems.add(getString(R.string.action_Contact));
            alertItems.add(getString(R.string.action_Settings));
            CharSequence[] alertContentArray = alertItems.toArray(new CharSequence[alertItems.size()]);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.open_menu_Title));
            alertDialog.setItems(alertContentArray, new MainOptionClickListener(this));
            alertDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * The event is always passed on to the superclass as well, even when handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
		}
		else if (id == R.id.action_Favorite) {
            toggleFavorites();
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Favorites may have been changed by another screen, so they are reloaded from preferences on
     * every resume and the active filter is reapplied.
     */
    @Override
    public void onResume(){
        super.onResume();

        String favoritesJson = prefs.getString("Favorites", "[]");
        try {
            favoriteMediaNos.clear();
            JSONArray jsonArray = new JSONArray(favoritesJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                String node = jsonArray.get(i).toString();
                favoriteMediaNos.add(node);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dragAdapter.setFavoriteMediaNos(favoriteMediaNos);
        dragAdapter.resetFilters();
        if (categoryFilterActive && !filterCategoryNo.equals("0")) {
            dragAdapter.getCategoryFilter().filter(filterCategoryNo);
        } else if (favoritesFilterActive) {
            dragAdapter.getFavoriteFilter().filter("1");
        } else if (!searchQuery.equals("")) {
            dragAdapter.getTextFilter().filter(searchQuery);
        } else {
            dragAdapter.getTextFilter().filter("");
        }
    }

    /**
     * Same effect as releaseClickBlock; both exist so different helper runnables can end the
     * debounce.
     */
    public void clearClickBlock() {
        clickBlocked = false;
    }

    /**
     * Does a blocking HTTP request, so it must run off the UI thread; every outcome is posted back
     * with runOnUiThread.
     */
    public void fetchMediaList() {
        lastUpdate = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = new HashMap<>();
        params.put("UnixTime", String.valueOf(lastUpdate));
        // The server gets the time of the last accepted update and the stored list version so it
        // can decide what to send.
        params.put("UpdateTime", String.valueOf(prefs.getLong("LastUpdate", 0)));
        params.put("ListVersion", prefs.getString("ListVersion", ""));

        String responseData = new HttpHelper().sendHttpRequest(mediaServerUrl, params, null, AdReq.getUserAgent(this, prefs));
        Runnable runnable;
        // An empty reply or "error" means the request failed and MainCallbackRunnable is posted.
        if (!responseData.equals("") && !responseData.equals("error")) {
            String dataHash = AppUtils.md5(responseData);
            String savedHash = prefs.getString("MediaListHash", "");
            // A reply of "pass", or one whose MD5 equals the stored hash, counts as unchanged and
            // MainRetryRunnable is posted; anything else is parsed and passed on with its hash.
            if (!responseData.equals("pass") && !savedHash.equals(dataHash)) {
                responseData = AdReq.parseMediaList(this, prefs, responseData);
                runnable = new MainPairRunnable(this, responseData, dataHash);
                runOnUiThread(runnable);
                return;
            }
            runnable = new MainRetryRunnable(this);
        } else {
            runnable = new MainCallbackRunnable(this);
        }
        runOnUiThread(runnable);
    }

    /**
     * When nothing is shown yet the cached JSON is loaded; otherwise only the spinner is stopped.
     */
    public void onRefreshDone() {
        if (mediaList.size() == 0) {
            updateList();
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Same fallback as onRefreshDone, after telling the user the server failed.
     */
    public void onFetchError() {
        Toast.makeText(this, getString(R.string.main_server_error), Toast.LENGTH_LONG).show();
        if (mediaList.size() == 0) {
            updateList();
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    public void resetBackPress() {        
        doubleBackToExitPressedOnce = false;
    }

    /**
     * A one-shot flag: when set, it is cleared and the cached list is shown; otherwise a new fetch
     * starts.
     */
    public void onServerUrlReady() {
        if (prefs.getBoolean("MediaServerUrl_isReady", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("MediaServerUrl_isReady", false);
            editor.apply();
            updateList();
        } else {
            fetchMedia();
        }
    }

    /**
     * Serializes mediaList in its current, possibly drag-reordered order, using the same keys
     * updateList reads.
     */
    public void saveMediaList() {
        JSONArray mediaArray = new JSONArray();
        for (ConfigRecord config : mediaList) {
            try {
                JSONObject contentInfo = new JSONObject();
                contentInfo.put("MediaNo", config.getMediaNo());
                contentInfo.put("MediaName", config.getMediaName());
                contentInfo.put("CategoryNo", config.getCategoryNo());
                contentInfo.put("CategoryName", config.getCategoryName());
                contentInfo.put("Description", config.getDescription());
                contentInfo.put("MediaLogo", config.getMediaLogo());
                contentInfo.put("MediaUrl", config.getMediaUrl());
                contentInfo.put("MediaType", config.getMediaType());
                contentInfo.put("PlayerType", config.getPlayerType());
                contentInfo.put("PlayerControl", config.getPlayerControl());
                contentInfo.put("OpenType", config.getOpenType());
                contentInfo.put("PatternText", config.getPatternText());
                contentInfo.put("StaticText", config.getStaticText());
                contentInfo.put("LinkIndex", config.getLinkIndex());
                contentInfo.put("Headers", config.getHeaders());
                contentInfo.put("UserAgent", config.getUserAgent());
                contentInfo.put("LastUpdate", config.getLastUpdate());
                mediaArray.put(contentInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("MediaListData", mediaArray.toString());
        editor.apply();
        // Updating the in-memory string too keeps the next updateList from restoring the old
        // order.
        mediaListJson = mediaArray.toString();
    }

    /**
     * Filters only on submit; typing alone changes nothing.
     */
    class SearchQueryListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            searchQuery = query;
            dragAdapter.resetFilters();
            dragAdapter.getTextFilter().filter(searchQuery);
            return false;
        }

        /**
         * Returning false lets the SearchView apply its default handling.
         */
        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    }

    /**
     * Hides the favorites action while the search box is expanded; returning true lets the expand
     * or collapse go ahead.
     */
    class SearchExpandListener implements MenuItem.OnActionExpandListener {
        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            favoriteMenuItem.setVisible(true);
            return true;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            favoriteMenuItem.setVisible(false);
            return true;
        }
    }

    /**
     * Drives the readiness flag and resumes the deferred tap once the ad is dismissed.
     */
    class InterstitialAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            if (Main.this.interstitialAd != null) {
                Main.this.interstitialAds = false;
                Main.this.interstitialAd.loadAd(AdReq.req(Main.this));
                if (Main.this.waitingMediaListItem != null) {
                    Main.this.openMedia(Main.this.waitingMediaListItem);
                    Main.this.waitingMediaListItem = null;
                }
            }
        }

        /**
         * A failed load still marks the flag true, so proceed will find the ad not loaded and fall
         * back to Unity or a reload.
         */
        @Override
        public void onAdFailedToLoad(int i) {
            Main.this.interstitialAds = true;
        }

        @Override
        public void onAdLoaded() {
            Main.this.interstitialAds = true;
        }
    }

    /**
     * On failure, schedules restartBanner 60000 ms later through adMobHandler, which onDestroy and
     * onConfigurationChanged cancel.
     */
    public class BannerAdListener extends AdListener {
        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            // A new Handler replaces any earlier one, so only the latest retry can still be
            // cancelled through the field.
            Main.this.adMobHandler = new Handler();
            Main.this.adMobHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BannerAdListener.this.restartBanner();
                }
            }, 60000L);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Main.this.adMobView.setVisibility(View.VISIBLE);
        }

        public void restartBanner() {
            if (Main.this.adView != null) {
                Main.this.adView.loadAd(AdReq.req(Main.this));
            }
        }
    }

    /**
     * Decides from the consent status whether to start ads now, show a consent form, or retry
     * after 10000 ms.
     */
    public class ConsentListener implements ConsentInfoUpdateListener {
        @Override
        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
            // Outside the EEA the status is set to UNKNOWN and ads start at once.
            if (!Main.this.consentInformation.isRequestLocationInEeaOrUnknown()) {
                Main.this.consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
            } else if (consentStatus == ConsentStatus.UNKNOWN) {
                if (!Main.this.isFinishing()) {
                    List<AdProvider> providerList = Main.this.consentInformation.getAdProviders();
                    if (providerList != null) {
                        AdReq.showConsentForm(Main.this, providerList, Main.this.consentInformation, new MainMessageHandler(this));
                        return;
                    }
                    // Inside the EEA with no provider list, the request is repeated after 10
                    // seconds instead of showing a form.
                    new Handler().postDelayed(new MainTaskRunnable(this), 10000);
                }
                return;
            }
            Main.this.initAd();
        }

        @Override
        public void onFailedToUpdateConsentInfo(String s) {
            // A failed consent lookup retries after 10 seconds rather than starting ads.
            new Handler().postDelayed(new MainSecondTaskRunnable(this), 10000);
        }

        public void retryConsent() {
            if (!Main.this.isFinishing()) {
                Main.this.requestConsent();
            }
        }

        public void retryConsentLater() {
            if (!Main.this.isFinishing()) {
                Main.this.requestConsent();
            }
        }

        /**
         * Used as a message callback after the consent form; it always starts ads and returns
         * false so the message stays unconsumed.
         */
        public boolean onRetryMessage(Message message) {
            Main.this.initAd();
            return false;
        }
    }

    /**
     * Copies the pressed row's content into the floating view shown while dragging in list mode,
     * colored for the current theme.
     */
    private static class DragViewItem extends DragItem {
        private boolean darkTheme = false;

        DragViewItem(Context context, int layoutId, boolean darkTheme) {
            super(context, layoutId);
            this.darkTheme = darkTheme;
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            View clickedItem = clickedView.findViewById(R.id.DragLogo);
            // The logo views must carry Integer drawable resource ids in their tags; any other tag
            // makes these casts fail.
            int logoResource = (Integer) clickedItem.getTag();
            int logoMedia = (Integer) clickedView.findViewById(R.id.MediaLogo).getTag();
            String textNo = ((TextView) clickedView.findViewById(R.id.MediaNo)).getText().toString();
            String textName = ((TextView) clickedView.findViewById(R.id.MediaName)).getText().toString();
            String textDescription = ((TextView) clickedView.findViewById(R.id.Description)).getText().toString();
            String textDate = ((TextView) clickedView.findViewById(R.id.MediaDate)).getText().toString();
            String textUrl = ((TextView) clickedView.findViewById(R.id.MediaUrl)).getText().toString();
            ((ImageView) dragView.findViewById(R.id.DragLogo)).setImageResource(logoResource);
            ((ImageView) dragView.findViewById(R.id.MediaLogo)).setImageResource(logoMedia);
            ((TextView) dragView.findViewById(R.id.MediaNo)).setText(textNo);
            ((TextView) dragView.findViewById(R.id.MediaName)).setText(textName);
            ((TextView) dragView.findViewById(R.id.Description)).setText(textDescription);
            ((TextView) dragView.findViewById(R.id.MediaDate)).setText(textDate);
            ((TextView) dragView.findViewById(R.id.MediaUrl)).setText(textUrl);
            if (darkTheme) {
                dragView.findViewById(R.id.item_layout).setBackgroundColor(dragView.getResources().getColor(R.color.colorDark));
            } else {
                dragView.findViewById(R.id.item_layout).setBackgroundColor(dragView.getResources().getColor(R.color.colorLight));
            }
        }
    }

    /**
     * Only mediaList is reordered; the adapter's own list is moved by the drag library, and the
     * order is persisted when drag mode ends.
     */
    class DragListener extends DragListView.DragListListenerAdapter {
        @Override
        public void onItemDragStarted(int indexPos) {
        }

        @Override
        public void onItemDragEnded(int fromIndex, int toIndex) {
            // Example: [A,B,C,D,E] from 1 to 3 saves B, shifts C and D down one place and puts B
            // at 3, giving [A,C,D,B,E].
            if (fromIndex != toIndex) {
                ConfigRecord item = mediaList.get(fromIndex);
                if (fromIndex > toIndex) {
                    while (toIndex < fromIndex) {
                        mediaList.set(fromIndex, mediaList.get(fromIndex - 1));
                        fromIndex--;
                    }
                } else {
                    while (fromIndex < toIndex) {
                        mediaList.set(fromIndex, mediaList.get(fromIndex + 1));
                        fromIndex++;
                    }
                }
                mediaList.set(toIndex, item);
            }
        }
    }

    /**
     * Lets rows report taps by broadcast with "onItem" and "position" extras instead of direct
     * listeners.
     */
    class MediaActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("onItem");
            int position = intent.getIntExtra("position", 0);
            // A missing position defaults to 0; positions outside mediaList and unknown actions
            // are ignored.
            if (action != null && position >= 0 && position < mediaList.size()) {
                switch (action) {
                    case "Clicked":
                        onMediaListItem(mediaList.get(position));
                        break;
                    case "LongClicked":
                        onMediaListLongItem(mediaList.get(position));
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
