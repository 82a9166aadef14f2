/*
 * Client of the store's in-app billing service, with calls in a fixed order. startSetup binds, and
 * on connection billing support is checked and setupDone is set. queryInventoryAsync and
 * launchPurchaseFlow depend on setupDone, handleActivityResult finishes a purchase, and dispose
 * unbinds. queryInventoryAsync sets asyncInProgress and runs InventoryRefreshTask on a new thread;
 * endAsyncOperation clears the flag. Only one purchase listener and request code are held, so
 * starting a second flow replaces the first one's listener.
 */
package br.jm.podcasts.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service: setup, the inventory of owned items and the
 * purchase flow. Results reach the callbacks on the main thread.
 */
public class BillingHelper implements ServiceConnection {

    /**
     * The application context, so holding it doesn't keep the caller's activity alive.
     */
    private final Context context;
    /**
     * The store's public key as the caller gives it.
     */
    private final String publicKey;
    /**
     * Null until onServiceConnected, and null again after a disconnect or dispose; every call
     * checks it along with setupDone.
     */
    private IInAppBillingService service;
    private OperationCallback setupListener;
    /**
     * True only when bindService succeeded; dispose unbinds only then, because unbinding a
     * connection that was never bound throws.
     */
    private boolean bound;
    boolean setupDone;
    /**
     * Set by dispose; a connection that arrives later is ignored.
     */
    boolean disposed;
    boolean asyncInProgress;

    // Pending purchase flow
    private int requestCode;
    private FeedCallback purchaseListener;

    public BillingHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        publicKey = base64PublicKey;
    }

    /**
     * Binds to the store's billing service. The listener hears the outcome, success or not.
     */
    public void startSetup(OperationCallback l) {
        // Stored before binding, because the connection callback arrives later and reports through
        // it.
        setupListener = l;
        // setPackage makes the intent explicit, so only the store's package can answer the bind.
        Intent intent = new Intent(IInAppBillingService.BIND_ACTION)
                .setPackage(IInAppBillingService.STORE_PACKAGE);
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        // When the bind fails, no connection callback follows, so the listener is told here.
        if (!bound)
            l.onFailure(new IabResult(IInAppBillingService.RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A connection that arrives after dispose is dropped, so no listener fires for a helper
        // that was released.
        if (disposed) return;
        service = IInAppBillingService.Stub.asInterface(binder);
        // Starts as unavailable, so a null binder and a RemoteException both leave setupDone
        // false.
        int response = IInAppBillingService.RESULT_BILLING_UNAVAILABLE;
        try {
            if (service != null)
                response = service.isBillingSupported(3, context.getPackageName(), "inapp");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        setupDone = response == IInAppBillingService.RESULT_OK;
        setupListener.onFailure(new IabResult(response,
                setupDone ? "Setup successful." : "In-app billing not supported."));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Setup flags stay as they are, but queryInventory and launchPurchaseFlow also test
        // service, so they report billing unavailable until a new connection.
        service = null;
    }

    /**
     * Queries the owned items (and, with querySkuDetails, their details plus those of moreSkus)
     * on a worker thread; the listener hears the result on this thread.
     */
    public void queryInventoryAsync(ResultCallback l) {
        asyncInProgress = true;
        // The Handler is created on the calling thread, which therefore needs a Looper; the
        // listener's result is posted back through it.
        new Thread(new InventoryRefreshTask(this, true, null, l, new Handler())).start();
    }

    PodcastRegistry queryInventory(boolean querySkuDetails, List moreSkus) throws RefreshException {
        if (!setupDone || service == null)
            throw new RefreshException(IInAppBillingService.RESULT_BILLING_UNAVAILABLE,
                    "Billing is not set up.");
        PodcastRegistry inventory = new PodcastRegistry();
        String packageName = context.getPackageName();
        try {
            // Every service call here blocks on a binder call, so this method has to run off the
            // main thread.
            Bundle owned = service.getPurchases(3, packageName, "inapp");
            int response = owned.getInt(IInAppBillingService.RESPONSE);
            if (response != IInAppBillingService.RESULT_OK)
                throw new RefreshException(response, "Error refreshing inventory.");
            ArrayList<String> data = owned.getStringArrayList(IInAppBillingService.PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(IInAppBillingService.SIGNATURE_LIST);
            // data and signatures are parallel lists: entry i of each belongs to the same
            // purchase. One malformed entry makes Purchase throw and fails the whole query.
            for (int i = 0; i < data.size(); i++)
                inventory.addPodcast(new Purchase("inapp", data.get(i), signatures.get(i)));

            if (querySkuDetails) {
                // Starts from the keys stored under "inapp", which for Purchase are skus; owned
                // [a] with moreSkus [b] asks for details of [a, b].
                ArrayList<String> skus = new ArrayList<String>(inventory.getUrlsByCategory("inapp"));
                if (moreSkus != null)
                    skus.addAll(moreSkus);
                // With no owned items and no extra skus, the details call is skipped.
                if (!skus.isEmpty()) {
                    Bundle query = new Bundle();
                    query.putStringArrayList(IInAppBillingService.SKU_LIST, skus);
                    Bundle details = service.getSkuDetails(3, packageName, "inapp", query);
                    response = details.getInt(IInAppBillingService.RESPONSE);
                    if (response != IInAppBillingService.RESULT_OK)
                        throw new RefreshException(response, "Error refreshing item details.");
                    for (String json : details.getStringArrayList(IInAppBillingService.DETAILS_LIST))
                        inventory.addFeed(new SkuDetails("inapp", json));
                }
            }
        } catch (RemoteException e) {
            // Both kinds of failure become RefreshException with the cause kept, so callers handle
            // one type: -1 for a lost service, -2 for a malformed answer.
            throw new RefreshException(-1, "Lost the billing service.", e);
        } catch (JSONException e) {
            throw new RefreshException(-2, "Bad answer from the billing service.", e);
        }
        return inventory;
    }

    void endAsyncOperation() {
        asyncInProgress = false;
    }

    /**
     * Opens the store's purchase screen for the sku. Its result comes back through the activity's
     * onActivityResult under requestCode, which hands it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, FeedCallback l) {
        // Failures are reported through the listener with a null purchase instead of being thrown.
        if (!setupDone || service == null) {
            l.onComplete(new IabResult(IInAppBillingService.RESULT_BILLING_UNAVAILABLE,
                    "Billing is not set up."), null);
            return;
        }
        try {
            Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, "inapp");
            int response = buy.getInt(IInAppBillingService.RESPONSE);
            if (response != IInAppBillingService.RESULT_OK) {
                l.onComplete(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable(IInAppBillingService.BUY_INTENT);
            // Stored only after the buy intent is obtained, so a refused sku leaves an earlier
            // pending flow as it was.
            this.requestCode = requestCode;
            purchaseListener = l;
            // The three zeros are flagsMask, flagsValues and extraFlags.
            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(),
                    0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Cleared so that a later result under the same request code isn't taken for this
            // purchase.
            purchaseListener = null;
            l.onComplete(new IabResult(-1, "Unable to start the purchase."), null);
        }
    }

    /**
     * @return true when the result belongs to the pending purchase flow, which then ends
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for other request codes, or when no flow is pending, so the activity can
        // handle those results itself.
        if (requestCode != this.requestCode || purchaseListener == null)
            return false;
        FeedCallback l = purchaseListener;
        // Taken and cleared before any callback, so the flow ends exactly once, even if the
        // listener starts another purchase.
        purchaseListener = null;
        // Without data or an OK result the buyer left the store's screen: no purchase.
        int response = IInAppBillingService.RESULT_USER_CANCELED;
        String json = null;
        if (data != null && resultCode == Activity.RESULT_OK) {
            // A missing response extra counts as OK.
            response = data.getIntExtra(IInAppBillingService.RESPONSE, IInAppBillingService.RESULT_OK);
            json = data.getStringExtra(IInAppBillingService.PURCHASE_DATA);
        }
        // An OK response without purchase data is reported as -2, the same code used for a
        // malformed answer.
        if (response != IInAppBillingService.RESULT_OK || json == null) {
            l.onComplete(new IabResult(response == IInAppBillingService.RESULT_OK ? -2 : response,
                    "Purchase not completed."), null);
            return true;
        }
        try {
            // Purchase parses productId from the JSON; if that fails, the result is reported as -2
            // as well.
            l.onComplete(new IabResult(response, "Purchase successful."), new Purchase("inapp", json,
                    data.getStringExtra(IInAppBillingService.SIGNATURE)));
        } catch (JSONException e) {
            l.onComplete(new IabResult(-2, "Bad answer from the billing service."), null);
        }
        return true;
    }

    /**
     * Lets go of the billing service. The helper is of no further use.
     */
    public void dispose() {
        // Cleared first, so any later call fails at once as not set up.
        setupDone = false;
        if (bound)
            context.unbindService(this);
        bound = false;
        disposed = true;
        service = null;
        purchaseListener = null;
    }
}
