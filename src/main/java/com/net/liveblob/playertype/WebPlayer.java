/*
 * Opens a media URL in a full-screen WebView with JavaScript and cookies enabled, an optional
 * custom user agent and optional request headers given as a JSON object, all taken from the
 * launching intent. onCreate configures the view and loads the page, then reports a "started"
 * event when the contentReport preference is on; onDestroy reports "stopped" with the seconds
 * spent. PlayerWebViewClient cancels navigation while offline, ends the pull-to-refresh spinner
 * when a page finishes and closes the activity on a load error. onPause and onResume pause and
 * resume the WebView and its timers.
 */
package com.net.liveblob.playertype;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.net.liveblob.R;
import com.net.liveblob.helpers.WebPlayerKeyListener;
import com.ads.request.AppUtils;
import com.ads.request.ReportSender;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebPlayer extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    private WebView webView;
    private SwipeRefreshLayout refreshLayout;
    private String mediaName, mediaNo;
    /**
     * Seconds since the epoch, set in onCreate; while it is still 0, onDestroy reports a visit
     * time of 0.
     */
    private long startTime = 0;
    private SharedPreferences preferences;

    /**
     * Returns true to consume the back key only when it moved back in the page history; otherwise
     * it returns false and leaves the key unhandled.
     */
    public boolean handleBackKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRefresh() {
        webView.reload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("DB", MODE_PRIVATE);
        // The theme is applied before setContentView so that the inflated layout uses it.
        if (preferences.getBoolean("UseDarkTheme", false))
            setTheme(R.style.BlackTheme);
        setContentView(R.layout.activity_webplayer);
        AppUtils.setFullscreen(true, getWindow());
        AppUtils.keepScreenOn(getWindow());
        // Either preference forces sensor-based landscape orientation.
        if (preferences.getBoolean("APP_SENSOR_LANDSCAPE", false)
            || preferences.getBoolean("PLAYER_SENSOR_LANDSCAPE", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        Intent intent = getIntent();
        mediaNo = intent.getStringExtra("MediaNo");
        mediaName = intent.getStringExtra("MediaName");
        String url = intent.getStringExtra("MediaUrl");
        String customHeaders = intent.getStringExtra("Headers");
        String customUserAgent = intent.getStringExtra("UserAgent");
        webView = findViewById(R.id.webBrowser);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        try {
            // Cookie setup failures are only logged, so the page still loads.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            CookieManager.setAcceptFileSchemeCookies(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.setAcceptCookie(true);
            cookieManager.removeExpiredCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The WebView keeps its default user agent unless a non-empty one was passed.
        if (customUserAgent != null && !customUserAgent.equals(""))
            webView.getSettings().setUserAgentString(customUserAgent);
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setOnKeyListener(new WebPlayerKeyListener(this));
        webView.setWebViewClient(new PlayerWebViewClient());
        HashMap<String, String> headers = new HashMap<>();
        if (customHeaders !=  null && !customHeaders.equals("")) {
            try {
                // Each top-level key becomes a header name and its value's string form becomes the
                // header value, so {"Referer":"x","X-N":5} gives Referer: x and X-N: 5; invalid
                // JSON clears the map and the URL loads without headers.
                JSONObject jObject = new JSONObject(customHeaders);
                JSONArray jsonArray = jObject.names();
                for (int i = 0; i < jObject.length(); i++) {
                    if (jsonArray != null)
                        headers.put(jsonArray.getString(i), jObject.get(jsonArray.getString(i)).toString());
                }
            } catch (JSONException ignored) {
                headers.clear();
            }
        }
        // Without a network the activity finishes without loading anything.
        if (AppUtils.isNetworkAvailable(this)) {
            if (headers.size() > 0)
                webView.loadUrl(url, headers);
            else
                webView.loadUrl(url);
        } else {
            finish();
        }
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        try {
            startTime = System.currentTimeMillis() / 1000;
            JSONObject obj = new JSONObject();
            obj.put("MediaNo", mediaNo);
            obj.put("MediaName", mediaName);
            obj.put("Action", "started");
            obj.put("Player", "WebPlayer");
            if (preferences.getBoolean("contentReport", false))
                ReportSender.emitSocketEvent("event", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        try {
            // VisitTime is whole seconds: started at 1000 and destroyed at 1090 gives 90.
            long totalTime = startTime > 0 ? ((System.currentTimeMillis() / 1000) - startTime) : 0;
            JSONObject obj = new JSONObject();
            obj.put("MediaNo", mediaNo);
            obj.put("MediaName", mediaName);
            obj.put("Action", "stopped");
            obj.put("Player", "WebPlayer");
            obj.put("VisitTime", totalTime);
            if (preferences.getBoolean("contentReport", false))
                ReportSender.emitSocketEvent("event", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    class PlayerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView follow the link itself, and returning true while
            // offline cancels the navigation.
            if (AppUtils.isNetworkAvailable(WebPlayer.this))
                return false;
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Syncing stores the page's cookies, and setRefreshing(false) stops the spinner that a
            // pull-to-refresh started.
            CookieSyncManager.getInstance().sync();
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error reported through this callback closes the activity.
            finish();
        }
    }
}
