package br.jm.podcasts.settings;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import br.jm.podcasts.DataTestBase;
import br.jm.podcasts.TestDevice;
import br.jm.podcasts.ui.MainActivity;
import br.jm.podcasts.util.PodcastApi;

import static org.junit.Assert.fail;

/** Boots the device (billing stand-in unpaid) and starts MainActivity through its launcher intent. */
public abstract class ScreenTestBase extends DataTestBase {

    @Before
    public void device() {
        PodcastApi.baseUrl = "http://127.0.0.1:9";
        BillingServiceStandIn.setOwned("ads_removal", false);
        TestDevice.boot();
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
    }

    @After
    public void unpaid() {
        BillingServiceStandIn.setOwned("ads_removal", false);
    }

    protected MainActivity launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Gives background work (as the store's inventory query) half a second to post back. */
    protected static void settle() {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    protected static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            SystemClock.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
