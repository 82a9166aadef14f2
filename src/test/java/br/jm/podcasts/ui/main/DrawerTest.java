/*
 * Checks the main screen's navigation drawer. Each item swaps the fragment in main_content_frame
 * and becomes checked, while Settings starts an activity instead. The Podcasts item replaces its
 * empty state once podcasts arrive. The toolbar's icon and Back open and close the drawer. tap
 * fires menu items directly, await from MainTestBase idles the looper until a screen shows, and
 * settle plays the drawer's slide to its end.
 */
package br.jm.podcasts.ui.main;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.DownloadsFragment;
import br.jm.podcasts.ui.EmptyStateFragment;
import br.jm.podcasts.ui.MyListFragment;
import br.jm.podcasts.ui.PopularFragment;
import br.jm.podcasts.ui.PodcastListFragment;
import br.jm.podcasts.ui.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends MainTestBase {

    /**
     * Runs the item's action without the drawer being open, as if the item had been clicked.
     */
    private void tap(int itemId) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void eachItemOpensItsScreenAndIsChecked() {
        addPodcast(1, "One", "http://feeds.test/1.xml");
        launch();
        await("podcasts", () -> content() instanceof PodcastListFragment);

        tap(R.id.menu_drawer_lists);
        await("lists", () -> content() instanceof MyListFragment);
        assertTrue(checked(R.id.menu_drawer_lists));

        tap(R.id.menu_drawer_downloads);
        // With nothing downloaded, Downloads may show its empty-state fragment instead, so either
        // one passes; Popular is treated the same way.
        await("downloads", () -> content() instanceof DownloadsFragment || content() instanceof EmptyStateFragment);
        assertTrue(checked(R.id.menu_drawer_downloads));

        tap(R.id.menu_drawer_popular);
        await("popular", () -> content() instanceof PopularFragment || content() instanceof EmptyStateFragment);
        assertTrue(checked(R.id.menu_drawer_popular));

        tap(R.id.menu_drawer_podcasts);
        await("podcasts again", () -> content() instanceof PodcastListFragment);
        assertTrue(checked(R.id.menu_drawer_podcasts));

        tap(R.id.menu_drawer_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Settings is a separate activity, so the checked item stays on Podcasts, the last content
        // screen shown.
        assertTrue(checked(R.id.menu_drawer_podcasts));
    }

    /** Podcasts that come while the empty state shows: the Podcasts item then opens the list. */
    @Test
    public void podcastsReplacesItsEmptyStateOncePodcastsCame() {
        launch();
        await("empty podcasts", () -> content() instanceof EmptyStateFragment);
        addPodcast(1, "One", "http://feeds.test/1.xml");
        // Waits until the activity's loaded podcasts hold the insert, so the tap that follows sees
        // one podcast and not the empty state.
        await("loaded", () -> activity.getPodcastsById().size() == 1);

        tap(R.id.menu_drawer_podcasts);
        await("podcasts", () -> content() instanceof PodcastListFragment);
        assertTrue(checked(R.id.menu_drawer_podcasts));
    }

    /** Lets the drawer's slide run to its end. */
    private static void settle(DrawerLayout drawer) {
        // Forty steps of 20 ms give the slide 800 ms of looper time. computeScroll moves the
        // drawer's scroller one step each time, since nothing draws the drawer here.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void toolbarMenuIconOpensTheDrawerAndBackClosesIt() {
        launch();
        await("empty podcasts", () -> content() instanceof EmptyStateFragment);
        Toolbar toolbar = (Toolbar) content().getView().findViewById(R.id.toolbar);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Clicks every ImageButton in the toolbar, which includes its navigation icon; that icon
        // has no id to find it by.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Back, with the drawer open, only closes it. The activity is not finishing.
        assertFalse(activity.isFinishing());
    }
}
