/*
 * Tests the app's socket link to the test server, notifications the server pushes, and the ads
 * consent flow. connectedMain starts Main and waits for a client connection and its deviceRegister
 * message. Most socket tests start from it, then emit commands and check the app's replies,
 * preferences, posted notifications and started activities. The ad tests read private fields by
 * reflection through field(), and adExtras pulls the extras Bundle out of the request AdReq
 * builds.
 */
package com.net.liveblob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ads.request.AdReq;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.net.liveblob.activity.Main;
import com.net.liveblob.activity.SleepMode;
import com.net.liveblob.activity.Splash;
import com.net.liveblob.playertype.MainPlayer;
import com.net.liveblob.playertype.WebPlayer;
import com.woxthebox.draglistview.DragListView;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The server socket, notifications and ads consent. */
public class SocketAndAdsTest extends AppTest {
    /**
     * Path the app posts notification feedback to, with the NotificationID and Action fields.
     */
    private static final String FEEDBACK = "/com.net.liveblob/3.0.0/notificationFeedback.php";
    private static final String PAGE = "https://apps.localhost/files/page.html";
    /**
     * Both waits allow 10 s; a false from either fails the test before any command is emitted.
     */
    private ActivityController<Main> connectedMain() throws Exception {
        ActivityController<Main> main = startMain();
        assertTrue(server.awaitClients(1, 10000));
        assertFalse(server.awaitReceived("deviceRegister", 1, 10000).isEmpty());
        return main;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Checks every posted notification for a matching title; if several match, the last one seen
     * is returned.
     */
    private static Notification awaitNotification(String title) {
        Notification[] found = new Notification[1];
        await(() -> {
            for (Notification n : shadowOf(notifications()).getAllNotifications()) {
                if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Starts from notification.json and overrides what each case varies: title, package, whether
     * the package is expected to exist, a blank icon, target URI, id and the receipt-report flag;
     * openedReport is always false.
     */
    private void emitNotification(String title, String pkg, boolean exists, String uri, String id, boolean reported) throws Exception {
        JSONObject json = new JSONObject(new String(server.file("notification.json"), "UTF-8"))
                .put("setContentTitle", title).put("package", pkg).put("packageExists", exists).put("setContentIcon", "").put("setUri", uri).put("setNotificationID", id).put("openedReport", false).put("receivedReport", reported);
        server.emit("showNotification", json.toString());
    }

    /**
     * A web player with a media number but no list item, enough to send a started event once
     * reporting is on.
     */
    private void startWebPlayer(String mediaNo) {
        Intent intent = new Intent().putExtra("MediaNo", mediaNo).putExtra("MediaUrl", PAGE);
        Robolectric.buildActivity(WebPlayer.class, intent).setup();
    }

    /** A private field: the ad stand-ins and Main show these no other way. */
    private static Object field(Class<?> type, Object owner, String name) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Bundle adExtras(Context context) {
        // Takes the first network-extras Bundle of the request; its npa key marks non-personalised
        // ads.
        return (Bundle) ((Map<?, ?>) field(AdRequest.class, AdReq.req(context), "networkExtras")).values().iterator().next();
    }

    @Test
    public void socketRegistersTheDeviceAndCarriesOutTheServerCommands() throws Exception {
        ActivityController<Main> main = connectedMain();
        JSONObject device = new JSONObject(server.received("deviceRegister").get(0));
        // The registration carries the device number, hash, user ID, Firebase token, package name
        // and version of this build.
        assertEquals(1001, device.getLong("DeviceNo"));
        assertEquals("5f4dcc3b5aa765d61d8327deb882cf99", device.getString("DeviceHash"));
        assertEquals(prefs().getString("userID", ""), device.getString("UserID"));
        InstanceIdResult[] fetched = new InstanceIdResult[1];
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> fetched[0] = result);
        assertEquals(poll(() -> fetched[0]).getToken(), device.getString("Token"));
        assertEquals("com.net.liveblob", device.getString("PackageName"));
        assertEquals(4, device.getInt("VersionCode"));
        assertEquals("3.0.0", device.getString("VersionName"));

        // The location reply carries its result as a JSON string inside the message, so it is
        // parsed twice.
        server.emit("getIP2Location", null);
        JSONObject location = new JSONObject(new JSONObject(server.awaitReceived("responseIP2Location", 1, 10000).get(0)).getString("result"));
        assertEquals("TR", location.getString("country_code"));
        assertEquals("127.0.0.1", location.getString("ip"));

        startWebPlayer("201"); // contentReport still off: no event
        // setSettings with content-settings.json turns contentReport on, so the next web player
        // sends its event.
        server.emitFile("setSettings", "content-settings.json");
        await(() -> prefs().getBoolean("contentReport", false));
        startWebPlayer("202");
        JSONObject event = new JSONObject(server.awaitReceived("event", 1, 10000).get(0));
        assertEquals("202", event.getString("MediaNo"));
        assertEquals("started", event.getString("Action"));

        // The file's own notification has a large icon; tapping it opens Splash and posts a
        // received feedback for n-1.
        server.emitFile("showNotification", "notification.json");
        Notification notification = awaitNotification("Stand-in title");
        assertNotNull(notification.getLargeIcon());
        notification.contentIntent.send();
        awaitStarted(main.get(), Splash.class);
        await(() -> server.posts(FEEDBACK).size() > 0);
        assertEquals("n-1", server.posts(FEEDBACK).get(0).get("NotificationID"));
        assertEquals("received", server.posts(FEEDBACK).get(0).get("Action"));

        // The shutdown command opens the SleepMode screen.
        server.emit("shutdown", null);
        awaitStarted(main.get(), SleepMode.class);
    }

    @Test
    public void notificationFollowsThePackageConditionAndOpensItsAddress() throws Exception {
        connectedMain();
        // Package installed and expected to be: shown, with no large icon because the icon is
        // blank, and its tap views the given URI.
        emitNotification("installed, expected", "com.net.liveblob", true, PAGE, "n-2", false);
        Notification notification = awaitNotification("installed, expected");
        assertNull(notification.getLargeIcon());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(PAGE, tap.getDataString());
        notifications().cancelAll();

        // Package missing and expected to be missing: also shown.
        emitNotification("missing, expected", "com.example.missing", false, PAGE, "", false);
        awaitNotification("missing, expected");
        notifications().cancelAll();

        // In both mismatches the notification is dropped; the settings command after them proves
        // they were handled.
        emitNotification("installed, unexpected", "com.net.liveblob", false, PAGE, "", false);
        emitNotification("missing, unexpected", "com.example.missing", true, PAGE, "", false);
        server.emitFile("setSettings", "content-settings.json"); // handled after both, in order
        await(() -> prefs().getBoolean("contentReport", false));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // Only the receipt of a notification with a report flag is sent: n-2 had none.
        emitNotification("reported", "", false, "startApp", "n-3", true);
        await(() -> server.posts(FEEDBACK).size() > 0);
        // Every feedback post must name n-3; none may come from the earlier notifications.
        for (Map<String, String> feedback : server.posts(FEEDBACK)) {
            assertEquals("n-3", feedback.get("NotificationID"));
        }
    }

    @Test
    public void consentFormSwitchesPanesOpensPoliciesAndAcceptStartsPersonalisedAds() throws Exception {
        // settings-ads.json makes Main show the consent form on start.
        server.setSettings("settings-ads.json");
        ActivityController<Main> main = startMain();
        await(() -> dialog().findViewById(R.id.accept) != null);
        Dialog form = dialog();
        View consentPane = form.findViewById(R.id.adMobConsentForm);
        View providerPane = form.findViewById(R.id.adMobProviderLayout);
        // Details swaps to the provider pane, and back swaps to the consent pane.
        form.findViewById(R.id.details).performClick();
        assertEquals(View.GONE, consentPane.getVisibility());
        assertEquals(View.VISIBLE, providerPane.getVisibility());
        ListView providers = form.findViewById(R.id.adProviders);
        // Provider row 0 opens that provider's privacy page in a viewer.
        shadowOf(providers).performItemClick(0);
        Intent policy = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://policies.google.com/privacy", policy.getDataString());
        form.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, consentPane.getVisibility());
        assertEquals(View.GONE, providerPane.getVisibility());

        // Accept closes the form, stores PERSONALIZED, builds requests without npa and creates the
        // interstitial.
        form.findViewById(R.id.accept).performClick();
        assertFalse(form.isShowing());
        assertEquals("PERSONALIZED", prefs().getString("ConsentStatus", ""));
        assertFalse(adExtras(main.get()).containsKey("npa"));
        assertNotNull(field(Main.class, main.get(), "interstitialAd"));
        // The interstitial never fills: a tap on a row still opens the item.
        DragListView list = main.get().findViewById(R.id.mediaDragList);
        await(() -> list.getRecyclerView().getChildCount() > 0);
        list.getRecyclerView().getChildAt(0).performClick();
        idleFor(100); // the open is posted 100 ms later
        awaitStarted(main.get(), MainPlayer.class);
        // A banner that loads again stays the one view in its place.
        Object noFill = field(AdView.class, field(Main.class, main.get(), "adView"), "noFill");
        AdListener banner = (AdListener) field(noFill.getClass(), noFill, "adListener");
        // Two loads leave one child in the ad container, not two.
        banner.onAdLoaded();
        banner.onAdLoaded();
        assertEquals(1, ((ViewGroup) main.get().findViewById(R.id.adMobView)).getChildCount());
    }

    @Test
    public void rejectAsksForNonPersonalisedAdsAndTheDecisionIsKept() throws Exception {
        server.setSettings("settings-ads.json");
        ActivityController<Main> main = startMain();
        await(() -> dialog().findViewById(R.id.reject) != null);
        Dialog form = dialog();
        // Reject closes the form, stores NON_PERSONALIZED, sets npa to 1 and still creates the
        // interstitial.
        form.findViewById(R.id.reject).performClick();
        assertFalse(form.isShowing());
        assertEquals("NON_PERSONALIZED", prefs().getString("ConsentStatus", ""));
        assertEquals("1", adExtras(main.get()).getString("npa"));
        assertNotNull(field(Main.class, main.get(), "interstitialAd"));

        // Next start: the decision stands, no form, the ads start at once.
        main.destroy();
        ActivityController<Main> again = openMain(null);
        await(() -> field(Main.class, again.get(), "interstitialAd") != null);
        // No accept button exists on the second start, so the form was not shown.
        assertNull(dialog().findViewById(R.id.accept));
    }
}
