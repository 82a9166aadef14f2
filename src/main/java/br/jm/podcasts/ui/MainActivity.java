/*
 * Adds in-app billing for ad removal on top of MainActivity2. The billing helper is created and
 * set up in onCreate. It gets the first chance at activity results and is disposed in onDestroy.
 * The ad container is hidden while a podcast screen shows in single-pane mode and shown again when
 * it stops.
 */
package br.jm.podcasts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import br.jm.podcasts.util.BillingHelper;
import br.jm.podcasts.util.FeedCallback;
import br.jm.podcasts.util.KeyUtils;

public class MainActivity extends MainActivity2 {
	/**
	 * Set when a purchase flow is launched, so repeated removeAds calls don't open another one.
	 */
	boolean purchaseStarted;
	/**
	 * Starts false in onCreate. While it is false, the podcast screen callbacks leave the ad
	 * container alone.
	 */
	boolean adsEnabled;
	ViewGroup adContainer;
	BillingHelper billingHelper;
	private FeedCallback purchaseListener = new BillingPurchaseListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adsEnabled = false;
		purchaseStarted = false;

		// The key is assembled at runtime from its parts
		billingHelper = new BillingHelper(this,
				KeyUtils.transform("miibiJanbGKQHKWht+e3AvLAp5fzBegjVyW8nRCu8Lm5KWD3UDC1tyyPJoYDfW+FpEYPUoyfHRLXo0wzNLTi8mpxj+sIPl+mHFpINeqd3MjqP6220J2GeW1ytolnY3Wu93XXjelLKuIv/4Y6fNDoqPUXjU0e1XX8BT+uo0qPp/fQUU1mcb7O7/WWpXHJuydg+mx66w6bi5vv4mvM7MH/CGnUie4Pw27Zihxz1Zeh07IbwUhpO9AYZogUxPj44kH+xDmlm5xoh7tjI5enjoVh4MyAGak8f260qq2ybFymch67+nevI+hn7ocXqMCJ/fmirDYUu3vmmEXK0AEPADtqidaqab"
						.substring(0, 14) + KeyUtils.getKeyPart()
						+ "miibiJanbGKQHKWht+e3AvLAp5fzBegjVyW8nRCu8Lm5KWD3UDC1tyyPJoYDfW+FpEYPUoyfHRLXo0wzNLTi8mpxj+sIPl+mHFpINeqd3MjqP6220J2GeW1ytolnY3Wu93XXjelLKuIv/4Y6fNDoqPUXjU0e1XX8BT+uo0qPp/fQUU1mcb7O7/WWpXHJuydg+mx66w6bi5vv4mvM7MH/CGnUie4Pw27Zihxz1Zeh07IbwUhpO9AYZogUxPj44kH+xDmlm5xoh7tjI5enjoVh4MyAGak8f260qq2ybFymch67+nevI+hn7ocXqMCJ/fmirDYUu3vmmEXK0AEPADtqidaqab"
						.substring(14)));
		// Setup reports to a BillingSetupListener that holds this activity.
		billingHelper.startSetup(new BillingSetupListener(this));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		// The default handling runs only when the helper does not consume the result.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (billingHelper != null)
			billingHelper.dispose();

		// Nulled after disposal so no later call reaches the disposed helper.
		billingHelper = null;
	}

	@Override
	protected void removeAds() {
		if (!purchaseStarted) {
			purchaseStarted = true;
			// Request code 10587 tags the purchase result that comes back through onActivityResult
			// to the helper.
			billingHelper.launchPurchaseFlow(this, "ads_removal", 10587, purchaseListener);
		}
	}

	@Override
	public void onPodcastScreenStarted() {
		// Acts only in single-pane layout (twoPane false) and once a container has been set.
		if (adsEnabled && !twoPane && adContainer != null)
			adContainer.setVisibility(View.GONE);
	}

	@Override
	public void onPodcastScreenStopped() {
		if (adsEnabled && !twoPane && adContainer != null)
			adContainer.setVisibility(View.VISIBLE);
	}
}
