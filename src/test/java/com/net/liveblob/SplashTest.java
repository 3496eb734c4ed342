/*
 * Runs the Splash activity under Robolectric along four start paths: the licence accepted on a
 * first start, the licence refused, served settings that bring up an update offer, and a failed
 * settings fetch that brings up a retry. Each test builds Splash with setup(), waits for a dialog,
 * presses one of its buttons, then checks what Splash started, whether it is finishing and which
 * preferences it stored. The served settings are picked with server.setSettings before Splash is
 * built, except in the retry test, which swaps them while the dialog is up.
 */
package com.net.liveblob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.net.liveblob.activity.Main;
import com.net.liveblob.activity.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: Splash. */
public class SplashTest extends AppTest {

    @Test
    public void firstStartShowsLicenceAndAcceptingStoresTheSettingsAndOpensMain() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        await(() -> dialog() != null && dialog().isShowing());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        awaitStarted(splash, Main.class);
        assertEquals("https://apps.localhost/media/list", prefs().getString("MediaServerUrl", ""));
        assertEquals(1001, prefs().getLong("DeviceNo", 0));
        assertEquals(5, prefs().getInt("AdsPeriod", 0));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void exitFromTheLicenceCloses() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        await(() -> dialog() != null);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        // Robolectric's getNextStartedActivity gives null when no intent was started, so refusing
        // the licence must open nothing.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void newerVersionOffersTheUpdateThenGoesOn() {
        // commit() writes at once, so Splash, built below, already sees the licence as accepted
        // and the dialog awaited is the update offer.
        prefs().edit().putBoolean("LicenseAccepted", true).commit();
        server.setSettings("settings-update.json");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        await(() -> dialog() != null && dialog().isShowing());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        awaitStarted(splash, Main.class);
        Intent update = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://apps.localhost/files/update.html", update.getDataString());
    }

    @Test
    public void serverErrorOffersRetryWhichGoesOnOnceTheServerAnswers() {
        prefs().edit().putBoolean("LicenseAccepted", true).commit();
        server.setSettings("missing.json");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        await(() -> dialog() != null && dialog().isShowing());
        // Swapped while the error dialog is showing, so the retry pressed next fetches settings
        // that exist.
        server.setSettings("settings.json");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        awaitStarted(splash, Main.class);
        assertEquals("https://apps.localhost/report", prefs().getString("ReportServerUrl", ""));
    }
}
