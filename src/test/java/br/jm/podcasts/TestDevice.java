/*
 * Makes bindService under Robolectric reach real objects. boot creates PlayerService and
 * DownloadService and registers each one's binder for its explicit intent. It also maps the
 * store's billing bind intent to a BillingServiceStandIn. Call it before any code binds; the
 * created services stay in the static fields so tests can inspect them.
 */
package br.jm.podcasts;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import br.jm.podcasts.media.PlayerService;
import br.jm.podcasts.util.DownloadService;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device gives the app and Robolectric doesn't: binding to the app's own services reaches a running instance,
 * and the store's billing service (the unpaid stand-in) is there to bind to.
 */
public final class TestDevice {

    /**
     * Replaced on every boot, so these point at the services of the last booted application.
     */
    public static PlayerService playerService;
    public static DownloadService downloadService;

    private TestDevice() {
    }

    public static Application boot() {
        Application app = RuntimeEnvironment.getApplication();
        playerService = bindable(app, PlayerService.class);
        downloadService = bindable(app, DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IInAppBillingService.BIND_ACTION).setPackage(IInAppBillingService.STORE_PACKAGE),
                new ComponentName(IInAppBillingService.STORE_PACKAGE, "BillingService"),
                new BillingServiceStandIn(app));
        return app;
    }

    private static <T extends Service> T bindable(Application app, Class<T> type) {
        Intent intent = new Intent(app, type);
        // create runs onCreate, and the binder from onBind is what the shadow hands to every bind
        // with an equal intent.
        T service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                service.onBind(intent));
        return service;
    }
}
