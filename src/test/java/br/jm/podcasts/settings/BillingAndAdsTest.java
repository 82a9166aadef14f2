/*
 * Checks that MainActivity's ad banner and "remove ads" drawer item follow ownership of the
 * ads_removal product. Unpaid, the ad frame gets one child and the drawer item starts a purchase
 * flow with startActivityForResult; a second tap while that flow is open starts nothing, and a
 * cancelled result lets it start again. With the product owned before launch, settle gives the
 * inventory query time to answer, after which there is neither an ad nor the menu item.
 */
package br.jm.podcasts.settings;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BillingAndAdsTest extends ScreenTestBase {

    /**
     * The drawer's items live in the NavigationView's menu.
     */
    private static Menu drawer(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
    }

    @Test
    public void unpaidShowsTheAdAndRemoveAdsStartsThePurchaseFlowAgainAfterACancel() {
        MainActivity activity = launch();
        ViewGroup adFrame = (ViewGroup) activity.findViewById(R.id.main_ad_frame);
        // The ad is added only after background work posts back, so the test waits for the child
        // instead of checking at once.
        await("the ad", () -> adFrame.getChildCount() == 1);
        assertEquals("Ad", ((TextView) adFrame.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.remove_ads),
                drawer(activity).findItem(R.id.menu_drawer_remove_ads).getTitle().toString());

        drawer(activity).performIdentifierAction(R.id.menu_drawer_remove_ads, 0);
        // The store intent must carry sku ads_removal and come back with request code 10587.
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("ads_removal", store.intent.getStringExtra("sku"));
        assertEquals(10587, store.requestCode);
        drawer(activity).performIdentifierAction(R.id.menu_drawer_remove_ads, 0);
        assertNull("one flow at a time", shadowOf(activity).getNextStartedActivityForResult());

        // The buyer leaves the store's screen: its result comes back to the activity.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        // A cancelled purchase keeps the ad and the menu item.
        assertEquals(1, adFrame.getChildCount());
        assertNotNull(drawer(activity).findItem(R.id.menu_drawer_remove_ads));
        drawer(activity).performIdentifierAction(R.id.menu_drawer_remove_ads, 0);
        assertNotNull("a cancelled flow can start again", shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void ownedShowsNoAdAndNoRemoveAds() {
        BillingServiceStandIn.setOwned("ads_removal", true);
        MainActivity activity = launch();
        // settle rather than await, because the check is for things that never appear, so there is
        // no condition to wait for.
        settle();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.main_ad_frame)).getChildCount());
        assertNull(drawer(activity).findItem(R.id.menu_drawer_remove_ads));
    }
}
