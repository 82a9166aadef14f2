/*
 * Handles the result of the billing inventory query that BillingSetupListener starts. A failed
 * query is only logged. If the query succeeds and the inventory has no "ads_removal" entry, the
 * owning MainActivity, reached through the setup listener, turns ads on. It inflates a banner into
 * the main ad frame, requests an ad and adds a drawer menu item for removing ads.
 */
package br.jm.podcasts.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import br.jm.podcasts.free.R;
import br.jm.podcasts.util.IabResult;
import br.jm.podcasts.util.PodcastRegistry;
import br.jm.podcasts.util.ResultCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

class BillingInventoryListener implements ResultCallback {

    final BillingSetupListener setupListener;

    BillingInventoryListener(BillingSetupListener setupListener) {
        this.setupListener = setupListener;
    }

    @Override
    public void onResult(IabResult result, PodcastRegistry inventory) {
        // On failure nothing changes, so adsEnabled keeps whatever value the activity already had.
        if (result.isFailure()) {
            Log.v("MainActivity", "Problem fetching inventory. Connection?");
        } else if (!inventory.containsUrl("ads_removal")) {
            setupListener.activity.adsEnabled = true;
            setupListener.activity.adContainer = (ViewGroup) setupListener.activity
                    .findViewById(R.id.main_ad_frame);
            AdView adView = (AdView) LayoutInflater.from(setupListener.activity )
                    .inflate(R.layout.view_ad, setupListener.activity.adContainer, false);
            setupListener.activity.adContainer.addView(adView);
            AdRequest adReq = new AdRequest.Builder().build();
            adView.loadAd(adReq);

            setupListener.activity.navigationView.getMenu()
                    .add(0, R.id.menu_drawer_remove_ads, 0, R.string.remove_ads)
                    .setIcon(R.drawable.ic_thumb_up_grey600_24dp);
        }
    }
}
