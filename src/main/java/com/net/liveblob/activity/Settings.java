/*
 * A settings screen that ties each switch and checkbox to a boolean in the "DB" SharedPreferences
 * and offers data clearing and ad-consent controls. Helper listener objects receive this activity.
 * The public on... methods here have those listeners' callback signatures and store each value
 * with apply. Clearing runs in three steps: a confirm dialog, then a SettingsRunnable posted to a
 * Handler, then clearUserData. The inner ConsentListener links the consent SDK to the screen: a
 * button requests a consent update, a successful update opens the consent form, and the status
 * text shows the stored status.
 */
package com.net.liveblob.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ads.request.AdReq;
import com.ads.request.ExternalPlayerLauncher;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.net.liveblob.R;
import com.net.liveblob.helpers.SettingsCheckBoxListener;
import com.net.liveblob.helpers.SettingsCheckedListener;
import com.net.liveblob.helpers.SettingsClickListener;
import com.net.liveblob.helpers.SettingsMessageHandler;
import com.net.liveblob.helpers.SettingsPersonalizeAdsClickListener;
import com.net.liveblob.helpers.SettingsRunnable;
import com.net.liveblob.helpers.SettingsSwitchListener;
import com.net.liveblob.helpers.SettingsToggleListener;

import java.util.List;

/**
 * The app's settings, each kept in the "DB" preferences under the key the rest of the app reads.
 */
public class Settings extends AppCompatActivity {
    private SharedPreferences prefs;
    private ConsentInformation consentInformation;
    private TextView consentStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("DB", MODE_PRIVATE);
        // A theme only takes effect when it is set before setContentView. A change to UseDarkTheme
        // therefore shows only the next time the screen is created.
        if (prefs.getBoolean("UseDarkTheme", false)) {
            setTheme(R.style.BlackTheme);
        }
        setContentView(R.layout.activity_settings);
        setTitle(R.string.action_Settings);
        consentInformation = ConsentInformation.getInstance(this);
        // The stored states are set before the listeners, so setting them stores nothing.
        CompoundButton darkTheme = findViewById(R.id.settings_UseDarkTheme);
        darkTheme.setChecked(prefs.getBoolean("UseDarkTheme", false));
        darkTheme.setOnCheckedChangeListener(new SettingsToggleListener(this));
        CompoundButton autoUpdate = findViewById(R.id.settings_AutoMediaListUpdate);
        // Auto-update defaults to on. The other boxes default to off.
        autoUpdate.setChecked(prefs.getBoolean("AutoMediaListUpdate", true));
        autoUpdate.setOnCheckedChangeListener(new SettingsSwitchListener(this));
        CheckBox appLandscape = findViewById(R.id.settings_AppSensorLandscape);
        appLandscape.setChecked(prefs.getBoolean("APP_SENSOR_LANDSCAPE", false));
        appLandscape.setOnCheckedChangeListener(new SettingsCheckedListener(this));
        CheckBox playerLandscape = findViewById(R.id.settings_PlayerSensorLandscape);
        playerLandscape.setChecked(prefs.getBoolean("PLAYER_SENSOR_LANDSCAPE", false));
        playerLandscape.setOnCheckedChangeListener(new SettingsCheckedListener(this));
        CheckBox mxPlayer = findViewById(R.id.settings_UseMXPlayer);
        mxPlayer.setChecked(prefs.getBoolean("UseMXPlayer", false));
        // This listener also gets the checkbox itself, so onMxPlayerChecked can uncheck it again.
        mxPlayer.setOnCheckedChangeListener(new SettingsCheckBoxListener(this, mxPlayer));
        findViewById(R.id.settings_ClearData).setOnClickListener(new SettingsClickListener(this));
        ConsentListener consentListener = new ConsentListener();
        // One ConsentListener instance serves both the button and the status refresh below.
        findViewById(R.id.settings_PersonalizeAds).setOnClickListener(new SettingsPersonalizeAdsClickListener(consentListener));
        consentStatusView = findViewById(R.id.settings_ConsentStatus);
        // Shows the stored consent status at startup without asking the server. Passing null is
        // fine because the message is never read.
        consentListener.refreshConsentStatus(null);
    }

    public void onDarkThemeChecked(CompoundButton button, boolean value) {
        prefs.edit().putBoolean("UseDarkTheme", value).apply();
    }

    public void onAutoUpdateChecked(CompoundButton button, boolean value) {
        prefs.edit().putBoolean("AutoMediaListUpdate", value).apply();
    }

    public void onSensorLandscapeChecked(CompoundButton button, boolean value) {
        // One handler serves both orientation boxes. Any button other than the app box is treated
        // as the player box.
        prefs.edit().putBoolean(button.getId() == R.id.settings_AppSensorLandscape ? "APP_SENSOR_LANDSCAPE" : "PLAYER_SENSOR_LANDSCAPE", value).apply();
    }

    /**
     * Refuses the external player when none is installed: the toast, and the box is unchecked
     * again; nothing is stored.
     */
    public void onMxPlayerChecked(CheckBox checkBox, CompoundButton button, boolean value) {
        // Only switching on is checked. Unchecking always goes on to store false.
        if (value && ExternalPlayerLauncher.findInstalledPlayer(this) == null) {
            Toast.makeText(this, getString(R.string.settings_UseMXPlayer_Error), Toast.LENGTH_LONG).show();
            checkBox.setChecked(false);
            return;
        }
        prefs.edit().putBoolean("UseMXPlayer", value).apply();
    }

    public void onClearDataClicked(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.settings_ClearData);
        builder.setMessage(R.string.settings_ClearData_Message);
        // The same SettingsClickListener class serves both the Clear data button and this OK
        // button.
        builder.setPositiveButton(android.R.string.ok, new SettingsClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    public void onClearDataConfirmed(DialogInterface dialog, int which) {
        // Only the OK button goes on. Posting to a Handler runs the clearing on a later pass of
        // the main looper, after the dialog's click handling has returned.
        if (which == DialogInterface.BUTTON_POSITIVE)
            new Handler().post(new SettingsRunnable(this));
    }

    /**
     * Clears every "DB" preference (settings, favorites, lists, the licence flag) and closes this
     * screen, whose boxes would show the old values.
     */
    public void clearUserData() {
        // apply writes to disk in the background, but the in-memory preferences are empty at once.
        // Later reads in this process therefore see the cleared state.
        prefs.edit().clear().apply();
        Toast.makeText(this, getString(R.string.settings_ClearData_Done), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Lets the user accept or reject personalised ads through the app's consent form.
     */
    public class ConsentListener implements ConsentInfoUpdateListener {
        @Override
        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
            List<AdProvider> providerList = consentInformation.getAdProviders();
            // A late answer on a closing screen shows no form, and a null provider list shows none
            // either.
            if (!isFinishing() && providerList != null)
                AdReq.showConsentForm(Settings.this, providerList, consentInformation, new SettingsMessageHandler(this));
        }

        @Override
        public void onFailedToUpdateConsentInfo(String reason) {
            // Every failure reason is shown as the same generic server error.
            Toast.makeText(Settings.this, getString(R.string.main_server_error), Toast.LENGTH_LONG).show();
        }

        /**
         * Shows the stored consent status; message is unused.
         */
        public boolean refreshConsentStatus(Message message) {
            ConsentStatus status = consentInformation.getConsentStatus();
            // Any status other than the two named ones, such as UNKNOWN, shows the unknown text.
            consentStatusView.setText(status == ConsentStatus.PERSONALIZED ? R.string.settings_PersonalizeAds_On
                    : status == ConsentStatus.NON_PERSONALIZED ? R.string.settings_PersonalizeAds_Off : R.string.settings_PersonalizeAds_Unknown);
            return true;
        }

        public void updatePersonalizeAds(View view) {
            // A publisher ID stored from the server takes priority over the built-in resource
            // value.
            String[] publisherIds = {prefs.getString("AdMobPublisherId", getString(R.string.admob_publisherid))};
            // Passing this listener sends the answer to onConsentInfoUpdated or
            // onFailedToUpdateConsentInfo.
            consentInformation.requestConsentInfoUpdate(publisherIds, this);
        }
    }
}
