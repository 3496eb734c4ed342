/*
 * Tests the Settings and Contact screens. Settings toggles are written to preferences, and Main,
 * the web player and the main player read them for theme and orientation. The external-player
 * option gates how a list row plays. Contact posts a form to the server and reports the outcome in
 * a toast. Both screens are opened from Main's navigation and then built from the intent Main
 * started, so each test sees the launch a user would cause.
 */
package com.net.liveblob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.net.liveblob.activity.Contact;
import com.net.liveblob.activity.Main;
import com.net.liveblob.activity.Settings;
import com.net.liveblob.playertype.MainPlayer;
import com.net.liveblob.playertype.WebPlayer;
import com.woxthebox.draglistview.DragListView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/** Settings and Contact. */
public class SettingsContactTest extends AppTest {

    /**
     * The nav click makes Main start Settings; the screen is built from that started intent.
     */
    private static Settings openSettings(Main main) {
        main.findViewById(R.id.nav_Settings).performClick();
        return Robolectric.buildActivity(Settings.class, awaitStarted(main, Settings.class)).setup().get();
    }

    /** The form's Send button, the one after the message. */
    private static void send(Contact contact) {
        ((ViewGroup) contact.findViewById(R.id.contact_Message).getParent()).getChildAt(2).performClick();
    }

    private static String text(int id) {
        // Resolves a string resource so the assertions follow the app's own texts.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void settingsFromMainStoreTheChoicesThatThenThemeAndTurnTheScreens() {
        ActivityController<Main> main = startMain();
        Settings settings = openSettings(main.get());
        // Each click flips one box: dark theme on, automatic list update off, app landscape on.
        settings.findViewById(R.id.settings_UseDarkTheme).performClick();
        settings.findViewById(R.id.settings_AutoMediaListUpdate).performClick();
        settings.findViewById(R.id.settings_AppSensorLandscape).performClick();
        assertTrue(prefs().getBoolean("UseDarkTheme", false));
        assertFalse(prefs().getBoolean("AutoMediaListUpdate", true));
        assertTrue(prefs().getBoolean("APP_SENSOR_LANDSCAPE", false));
        // Main comes back in the dark theme; the first one goes first, as its socket is the shared one.
        main.destroy();
        assertEquals(R.style.BlackTheme, (int) shadowOf(openMain(null).get()).callGetThemeResId());
        // A bare intent carrying only a URL is enough to start either player.
        Intent play = new Intent().putExtra("MediaUrl", "https://apps.localhost/files/page.html");
        WebPlayer web = Robolectric.buildActivity(WebPlayer.class, play).setup().get();
        // The app-landscape setting also turns the web player.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, web.getRequestedOrientation());
        assertEquals(R.style.BlackTheme, (int) shadowOf(web).callGetThemeResId());
        // App landscape is swapped for player landscape; the main player still turns, now because
        // of the player setting.
        settings.findViewById(R.id.settings_AppSensorLandscape).performClick();
        settings.findViewById(R.id.settings_PlayerSensorLandscape).performClick();
        assertFalse(prefs().getBoolean("APP_SENSOR_LANDSCAPE", true));
        play.putExtra("MediaUrl", "https://apps.localhost/files/stream.m3u8").putExtra("MediaType", "m3u8");
        MainPlayer player = Robolectric.buildActivity(MainPlayer.class, play).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(R.style.BlackTheme, (int) shadowOf(player).callGetThemeResId());
        // A fresh Settings screen reads the stored choices back into its boxes.
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.settings_UseDarkTheme)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.settings_AutoMediaListUpdate)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.settings_PlayerSensorLandscape)).isChecked());
    }

    @Test
    public void externalPlayerIsRefusedWithoutOneAndThenTakesTheMainPlayerItems() {
        Main main = startMain().get();
        Settings settings = openSettings(main);
        CheckBox box = settings.findViewById(R.id.settings_UseMXPlayer);
        // With no external player installed, the click is refused: a toast, the box unchecked and
        // nothing saved.
        box.performClick();
        assertEquals(text(R.string.settings_UseMXPlayer_Error), ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        assertFalse(prefs().getBoolean("UseMXPlayer", false));
        PackageInfo mx = new PackageInfo();
        mx.packageName = "com.mxtech.videoplayer.pro";
        // Once that package is installed, the same click checks the box and saves the setting.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mx);
        box.performClick();
        assertTrue(box.isChecked());
        assertTrue(prefs().getBoolean("UseMXPlayer", false));
        RecyclerView list = ((DragListView) main.findViewById(R.id.mediaDragList)).getRecyclerView();
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        // With the setting on, a row tap starts an activity in that package with the item's URL as
        // data, instead of the main player.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent played = shadowOf(main).getNextStartedActivity();
        assertEquals("com.mxtech.videoplayer.pro", played.getPackage());
        assertEquals("https://apps.localhost/files/stream.m3u8", played.getDataString());
    }

    @Test
    public void personalisedAdsAreAcceptedOrRejectedThroughTheConsentForm() {
        Settings settings = openSettings(startMain().get());
        TextView status = settings.findViewById(R.id.settings_ConsentStatus);
        // Before any choice, the consent status reads Unknown.
        assertEquals(text(R.string.settings_PersonalizeAds_Unknown), status.getText().toString());
        settings.findViewById(R.id.settings_PersonalizeAds).performClick();
        await(() -> dialog().isShowing() && dialog().findViewById(R.id.accept) != null);
        // Accept stores PERSONALIZED and the status line changes to On; reject then stores
        // NON_PERSONALIZED and shows Off.
        dialog().findViewById(R.id.accept).performClick();
        assertEquals("PERSONALIZED", prefs().getString("ConsentStatus", ""));
        assertEquals(text(R.string.settings_PersonalizeAds_On), status.getText().toString());
        settings.findViewById(R.id.settings_PersonalizeAds).performClick();
        await(() -> dialog().isShowing() && dialog().findViewById(R.id.reject) != null);
        dialog().findViewById(R.id.reject).performClick();
        assertEquals("NON_PERSONALIZED", prefs().getString("ConsentStatus", ""));
        assertEquals(text(R.string.settings_PersonalizeAds_Off), status.getText().toString());
    }

    @Test
    public void clearDataAsksFirstAndCancelKeepsTheData() {
        Settings settings = openSettings(startMain().get());
        settings.findViewById(R.id.settings_ClearData).performClick();
        // The negative button keeps the data, such as DeviceNo 1001, and keeps the screen open.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1001, prefs().getLong("DeviceNo", 0));
        assertFalse(settings.isFinishing());
        settings.findViewById(R.id.settings_ClearData).performClick();
        // The positive button empties every preference, shows the done toast and finishes
        // Settings.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        await(settings::isFinishing);
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(text(R.string.settings_ClearData_Done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactFromMainSendsTheMessageWithTheEmailAndSaysSo() {
        Main main = startMain().get();
        main.findViewById(R.id.nav_Contact).performClick();
        Contact contact = Robolectric.buildActivity(Contact.class, awaitStarted(main, Contact.class)).setup().get();
        ((EditText) contact.findViewById(R.id.contact_Email)).setText("user@example.com");
        EditText message = contact.findViewById(R.id.contact_Message);
        message.setText("Hello");
        // Send posts the email, the message and the device number, then clears the message once
        // the sent toast shows.
        send(contact);
        await(() -> text(R.string.contact_Sent).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> form = server.posts(AppServer.SEND_MESSAGE_PATH).get(0);
        assertEquals("user@example.com", form.get("Email"));
        assertEquals("Hello", form.get("Message"));
        assertEquals("1001", form.get("DeviceNo"));
        assertEquals("", message.getText().toString());
    }

    @Test
    public void contactRefusesAnEmptyMessageAndTellsAFailedSend() throws Exception {
        // Contact can be built without Main.
        Contact contact = Robolectric.buildActivity(Contact.class).setup().get();
        // An empty message is refused with a toast, before any request.
        send(contact);
        assertEquals(text(R.string.contact_Empty), ShadowToast.getTextOfLatestToast());
        EditText message = contact.findViewById(R.id.contact_Message);
        message.setText("Hello");
        // Stopping the server makes the send fail; the finally block restarts it even if the wait
        // times out, so later tests still have a server.
        server.stop();
        try {
            send(contact);
            await(() -> text(R.string.contact_Failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.start();
        }
        // After a failed send the typed message stays, and nothing reached the server.
        assertEquals("Hello", message.getText().toString());
        assertTrue(server.posts(AppServer.SEND_MESSAGE_PATH).isEmpty());
    }
}
