/*
 * The base class for the app's Robolectric tests. Its runner makes one AppServer instance shared
 * by every sandbox. Before each test it waits for earlier connections to close and resets the
 * server; after each test it destroys every Main opened through openMain. The static helpers drive
 * the single main looper, because the app's worker threads deliver their results by posting to it.
 * await polls a condition, poll waits for a value while the clock moves on, and the dialog helpers
 * act on the latest dialog.
 */
package com.net.liveblob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.net.liveblob.activity.Main;
import com.net.liveblob.activity.Splash;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;

import standin.AppServer;

/** What the tests share: the server stand-in, waiting for the app's threads, and the way in. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {
    /** Loads the stand-in outside Robolectric's sandboxes, so test classes of any config share it. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Classes under the "standin." prefix are not loaded by the sandbox's own class
            // loader, so AppServer.shared() returns the same object for every test class whatever
            // its config.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("standin.").build();
        }
    }

    /**
     * Static list of the Mains opened through openMain. destroyMains empties it after each test.
     */
    private static final List<ActivityController<Main>> mains = new ArrayList<>();
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.shared();
        // The last test's sockets close on their own threads; what they still send is theirs.
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds for the previous test's clients to disconnect. If time runs out,
        // reset happens anyway.
        while (server.clients() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        server.reset();
    }

    /** Destroys the test's Mains, which disconnects their sockets from the stand-in. */
    @After
    public void destroyMains() {
        for (ActivityController<Main> main : mains) {
            // Skips any Main the test has already destroyed itself.
            if (!main.get().isDestroyed()) {
                main.destroy();
            }
        }
        mains.clear();
    }

    /** Runs the main looper until the condition holds; the app's threads post their results to it. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idle runs only what is already due on the main looper, without moving its clock.
            // Delayed posts need idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // After 15 seconds, fail throws an AssertionError, which ends the test here.
        fail("timed out");
    }

    /** Runs the main looper with its clock going on, for what the app posts with a delay. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for a value, the main looper's clock going on meanwhile. */
    @SuppressWarnings("unchecked")
    public static <T> T poll(Supplier<T> next) {
        Object[] got = new Object[1];
        await(() -> {
            // Each attempt moves the clock on by 100 ms, so delayed posts come due. For example, a
            // 5000 ms post runs after about 50 attempts.
            idleFor(100);
            // The assignment keeps the value that ended the wait. A null result means "keep
            // polling", so a supplier cannot return null as its answer.
            return (got[0] = next.get()) != null;
        });
        return (T) got[0];
    }

    /** The latest list dialog's items; picks the one given (none when negative). */
    public static List<String> choose(int which) {
        // The latest dialog must be an AlertDialog with a list, or this cast fails.
        ListView items = ((AlertDialog) dialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            labels.add(items.getAdapter().getItem(i).toString());
        }
        if (which >= 0) {
            // The position is passed as both the position and the id. idleFor then lets the work
            // the click posted run.
            items.performItemClick(null, which, which);
            idleFor(20);
        }
        return labels;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the given one started, as an intent. */
    public static Intent awaitStarted(Activity activity, Class<?> screen) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // screen.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Starts the app as a user does: Splash, the licence accepted, then Main with its list. */
    public static ActivityController<Main> startMain() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Assumes LicenseAccepted is not set, so once the posted start step runs, the latest
        // dialog is the licence agreement and the click accepts it.
        shadowOf(Looper.getMainLooper()).idle();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        return openMain(awaitStarted(splash, Main.class));
    }

    /** Main as the intent opens it, once its list is there; destroyed after the test. */
    public static ActivityController<Main> openMain(Intent intent) {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class, intent).setup();
        mains.add(main);
        // A non-empty static Main.mediaList is taken as the sign that the list has arrived.
        await(() -> Main.mediaList.size() > 0);
        return main;
    }

    public static android.content.SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, giving the same "DB" file the app uses.
        return RuntimeEnvironment.getApplication().getSharedPreferences("DB", 0);
    }
}
