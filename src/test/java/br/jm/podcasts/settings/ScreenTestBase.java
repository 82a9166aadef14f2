/*
 * Base for screen tests: before each test it boots TestDevice and reports a connected Wi-Fi
 * network, and launch starts MainActivity with the package's launcher intent. settle and await let
 * background work post its results back by alternating idle passes of the main looper with real 20
 * ms sleeps.
 */
package br.jm.podcasts.settings;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import br.jm.podcasts.DataTestBase;
import br.jm.podcasts.TestDevice;
import br.jm.podcasts.ui.MainActivity;

import static org.junit.Assert.fail;

/** Boots the device (billing stand-in unpaid, see DataTestBase) and starts MainActivity through its launcher intent. */
public abstract class ScreenTestBase extends DataTestBase {

    @Before
    public void device() {
        TestDevice.boot();
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
    }

    protected MainActivity launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // One idle pass runs what setup posted, so the caller can read views at once.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Gives background work (as the store's inventory query) half a second to post back. */
    protected static void settle() {
        // 25 passes of 20 ms add up to half a second, and the full time is always spent.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    protected static void await(String what, BooleanSupplier condition) {
        // At most 500 passes of 20 ms, about ten seconds; the condition is checked after each idle
        // pass, so it returns as soon as it holds, otherwise the test fails naming what it waited
        // for.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            SystemClock.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
