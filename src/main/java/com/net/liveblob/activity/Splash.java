/*
 * A startup gate built as a chain of steps. Work moves between the main thread and one worker
 * thread through posted runnables and dialog helper listeners; each of these receives this
 * activity, and the public methods here have their callback shapes. The licence check either shows
 * the agreement or goes straight to fetchSettings. fetchSettings posts its answer back to
 * applyServerConfig. Every path that carries on ends in goOn. The only state is the "DB"
 * preferences, where LicenseAccepted and the server's keys last across launches. Paths that
 * decline or fail call finish instead of carrying on.
 */
package com.net.liveblob.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ads.request.AppUtils;
import com.ads.request.HttpHelper;
import com.net.liveblob.R;
import com.net.liveblob.helpers.SplashCancelListener;
import com.net.liveblob.helpers.SplashCheckRunnable;
import com.net.liveblob.helpers.SplashDialogCancelListener;
import com.net.liveblob.helpers.SplashLicenseAcceptListener;
import com.net.liveblob.helpers.SplashLicenseExitListener;
import com.net.liveblob.helpers.SplashLinkFilter;
import com.net.liveblob.helpers.SplashRetryListener;
import com.net.liveblob.helpers.SplashServerErrorDismissListener;
import com.net.liveblob.helpers.SplashStartRunnable;
import com.net.liveblob.helpers.SplashStringRunnable;
import com.net.liveblob.helpers.SplashUpdateDismissListener;
import com.net.liveblob.helpers.SplashUrlClickListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Launcher screen: licence agreement on first run, then the app's settings from the server into
 * the "DB" preferences, an update offer when the server names a newer version, then Main.
 */
public class Splash extends AppCompatActivity {
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefs = getSharedPreferences("DB", MODE_PRIVATE);
        new Handler().post(new SplashStartRunnable(this));
    }

    /**
     * Linkify.TransformFilter shape; SplashLinkFilter ignores the result and links its own url.
     */
    public static String identityTransform(String url, Matcher match, String matched) {
        return url;
    }

    /**
     * Shows the licence agreement until it has been accepted once, else fetches the settings.
     */
    public void checkLicenseAndReport() {
        // Once accepted, the agreement is not shown again until the "DB" preferences are cleared.
        // Settings' clear data removes LicenseAccepted as well.
        if (prefs.getBoolean("LicenseAccepted", false)) {
            fetchSettings();
            return;
        }
        // The privacy page always uses the "apps." host. The settings request, by contrast, falls
        // back to the bare host.
        String privacyUrl = "https://apps." + getString(R.string.app_host) + "/" + getPackageName() + "/3.0.0/privacy.html";
        TextView licenseText = new TextView(this);
        licenseText.setPadding(48, 32, 48, 0);
        licenseText.setText(getString(R.string.splash_License_Message, getString(R.string.splash_License_Link)));
        // Pattern.quote makes the link text match literally, so only that exact text becomes a
        // link even if the translated string holds regex characters.
        Linkify.addLinks(licenseText, Pattern.compile(Pattern.quote(getString(R.string.splash_License_Link))), null, null, new SplashLinkFilter(privacyUrl));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.splash_License_Title);
        builder.setView(licenseText);
        // The dialog cannot be cancelled, so back or a tap outside cannot skip the choice. Only
        // Accept or Exit leave it.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.splash_License_Accept, new SplashLicenseAcceptListener(this));
        builder.setNegativeButton(R.string.splash_Exit, new SplashLicenseExitListener(this));
        builder.show();
    }

    public void onLicenseAccepted(DialogInterface dialog, int which) {
        prefs.edit().putBoolean("LicenseAccepted", true).apply();
        fetchSettings();
    }

    public void onLicenseExited(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Posts the device's identity to settings.php off the UI thread, once more on the bare host
     * when the "apps." address fails, and hands the answer to applyServerConfig on the UI thread.
     */
    private void fetchSettings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("DeviceNo", String.valueOf(prefs.getLong("DeviceNo", 0)));
                parameters.put("DeviceHash", prefs.getString("DeviceHash", ""));
                parameters.put("UserID", AppUtils.getUserId(Splash.this));
                parameters.put("Token", AppUtils.getFirebaseToken(Splash.this));
                parameters.put("PackageName", getPackageName());
                // These version values are fixed. applyServerConfig compares the server's
                // VersionCode with the same 4.
                parameters.put("VersionCode", "4");
                parameters.put("VersionName", "3.0.0");
                parameters.put("Locale", Locale.getDefault().toString());
                String address = getString(R.string.app_host) + "/" + getPackageName() + "/3.0.0/settings.php";
                HttpHelper httpHelper = new HttpHelper();
                String response = httpHelper.sendHttpRequest("https://apps." + address, parameters, null, null);
                if (response.equals("error"))
                    response = httpHelper.sendHttpRequest("https://" + address, parameters, null, null);
                // The raw answer, including the "error" marker, goes back to the UI thread, so all
                // parsing and dialogs happen there.
                runOnUiThread(new SplashStringRunnable(Splash.this, response));
            }
        }).start();
    }

    /**
     * Stores the keys the server sent, with the types the app reads them as. "error" or any text
     * that is not a JSON object brings up the server error dialog.
     */
    public void applyServerConfig(String text) {
        // The worker may finish after the user has left. This drops the late answer instead of
        // building dialogs on a closed screen.
        if (isFinishing() || isDestroyed())
            return;
        JSONObject json;
        try {
            // The literal "error" is not a JSON object, so a failed request also ends up in this
            // catch.
            json = new JSONObject(text);
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.main_server_error);
            builder.setPositiveButton(R.string.splash_Retry, new SplashRetryListener(this));
            builder.setNegativeButton(R.string.splash_Exit, new SplashServerErrorDismissListener(this));
            builder.setOnCancelListener(new SplashCancelListener(this));
            builder.show();
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Only keys the answer contains are written. A missing key keeps its earlier stored value
        // instead of being removed.
        for (String key : new String[]{"MediaServerUrl", "ReportServerUrl", "DefaultUserAgent", "DeviceHash", "AdMobPublisherId", "AdMobBannerAdUnitId", "AdMobInterstitialAdUnitId"})
            if (json.has(key))
                editor.putString(key, json.optString(key));
        for (String key : new String[]{"AdMobBannerAds", "AdMobInterstitialAds"})
            if (json.has(key))
                editor.putBoolean(key, json.optBoolean(key));
        for (String key : new String[]{"AdsPeriod", "AdsTimeout"})
            if (json.has(key))
                editor.putInt(key, json.optInt(key));
        if (json.has("DeviceNo"))
            editor.putLong("DeviceNo", json.optLong("DeviceNo"));
        // The settings are saved before any dialog appears, so they are kept whichever way the
        // update dialog is left.
        editor.apply();
        // A missing VersionCode counts as 4, so no update is offered. For example, 5 shows the
        // dialog, while 4 or 3 goes straight on.
        if (json.optInt("VersionCode", 4) > 4) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.splash_Update_Title);
            builder.setMessage(getString(R.string.splash_Update_Message, json.optString("VersionName")));
            // A missing or empty UpdateUrl still reaches onUpdateClick, whose catch handles a
            // start that fails.
            builder.setPositiveButton(R.string.splash_Update, new SplashUrlClickListener(this, json.optString("UpdateUrl")));
            builder.setNegativeButton(R.string.splash_Later, new SplashUpdateDismissListener(this));
            builder.setOnCancelListener(new SplashDialogCancelListener(this));
            builder.show();
        } else {
            goOn();
        }
    }

    public void onRetryClicked(DialogInterface dialog, int which) {
        // Retry starts a new worker thread and sends the same request again.
        fetchSettings();
    }

    public void onServerErrorDismissed(DialogInterface dialog, int which) {
        finish();
    }

    public void onServerErrorCancelled(DialogInterface dialog) {
        finish();
    }

    /**
     * Opens the update address; a URL nothing can open is skipped. Main opens either way.
     */
    public void onUpdateClick(String url, DialogInterface dialog, int which) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        goOn();
    }

    public void onUpdateDismissed(DialogInterface dialog, int which) {
        goOn();
    }

    public void onDialogCancelled(DialogInterface dialog) {
        goOn();
    }

    private void goOn() {
        // Posting runs the next step on a later pass of the main looper, after the dialog callback
        // has returned.
        new Handler().post(new SplashCheckRunnable(this));
    }

    /**
     * Opens Main once: the finishing check drops any later run.
     */
    public void navigateOnStart() {
        if (isFinishing())
            return;
        startActivity(new Intent(this, Main.class));
        finish();
    }
}
