/*
 * Reacts to the end of billing setup by checking the result itself. A failed setup is only logged.
 * A successful one starts the inventory query whose result BillingInventoryListener handles.
 */
package br.jm.podcasts.ui;

import android.util.Log;

import br.jm.podcasts.util.IabResult;
import br.jm.podcasts.util.OperationCallback;

class BillingSetupListener implements OperationCallback {

    final MainActivity activity;

    BillingSetupListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(IabResult result) {
        if (!result.isSuccess()) {
            Log.v("MainActivity", "Problem setting up In-app Billing: " + result);
        } else {
            activity.billingHelper.queryInventoryAsync(new BillingInventoryListener(this));
        }
    }
}
