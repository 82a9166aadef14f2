/*
 * Receives the outcome of a purchase flow and updates MainActivity. A successful "ads_removal"
 * purchase turns ads off, empties the ad frame and removes the drawer's remove-ads item. Both
 * branches reset purchaseStarted so that another purchase can begin.
 */
package br.jm.podcasts.ui;

import android.util.Log;
import android.view.ViewGroup;

import br.jm.podcasts.free.R;
import br.jm.podcasts.util.FeedCallback;
import br.jm.podcasts.util.IabResult;
import br.jm.podcasts.util.Purchase;

class BillingPurchaseListener implements FeedCallback {

    final MainActivity activity;

    BillingPurchaseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(IabResult result, Purchase info) {
        if (result.isFailure()) {
            Log.d("MainActivity", "Error purchasing: " + result);
            activity.purchaseStarted = false;
        } else {
            // A successful purchase of any other SKU makes no UI change here.
            if (info.getSku().equals("ads_removal")) {
                activity.adsEnabled = false;
                ((ViewGroup) activity.findViewById(R.id.main_ad_frame)).removeAllViews();
                activity.navigationView.getMenu().removeItem(R.id.menu_drawer_remove_ads);
            }
            activity.purchaseStarted = false;
        }
    }
}
