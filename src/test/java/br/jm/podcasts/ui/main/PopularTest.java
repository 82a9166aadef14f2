/*
 * Opens the Popular section from the navigation drawer and checks its list against a local backend
 * made by startBackend. PodcastApi.baseUrl is a static field, so each test sets it before the
 * fetch it should serve. The failure test starts without a backend of its own and sets one only
 * before Try again.
 */
package br.jm.podcasts.ui.main;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.EmptyStateFragment;
import br.jm.podcasts.ui.PodcastFragment;
import br.jm.podcasts.ui.PopularFragment;
import br.jm.podcasts.util.PodcastApi;

import static org.junit.Assert.assertEquals;

public class PopularTest extends MainTestBase {

    private RecyclerView list() {
        // The list lives in the current content fragment's view; callers test the fragment type
        // first, so the lookup runs only on the Popular screen.
        return (RecyclerView) content().getView().findViewById(android.R.id.list);
    }

    private void openPopular() {
        launch();
        // Once a first screen exists, the drawer item is fired programmatically, without opening
        // the drawer.
        await("first screen", () -> content() != null);
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.menu_drawer_popular, 0);
    }

    @Test
    public void listsTheBackendsPopularPodcastsAndTapOpensOne() throws Exception {
        PodcastApi.baseUrl = startBackend(3);
        openPopular();

        await("popular list", () -> content() instanceof PopularFragment && list().getAdapter() != null);
        // The test expects a backend started with 3 to give 3 rows, the second titled "Show 2";
        // tapping that row must open a podcast whose server id is "id2".
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Show 2", ((TextView) row(list(), 1).findViewById(R.id.item_podcast_title)).getText().toString());

        row(list(), 1).performClick();
        await("podcast screen", () -> content() instanceof PodcastFragment && content().getView() != null
                && ((TextView) content().getView().findViewById(R.id.podcast_title)).getText().equals("Fetched Cast"));
        assertEquals("id2", content().getArguments().getString("serverId"));
    }

    @Test
    public void failureShowsTheEmptyStateWhoseTryAgainReloads() throws Exception {
        openPopular();
        await("empty state", () -> content() instanceof EmptyStateFragment);
        TextView button = (TextView) content().getView().findViewById(R.id.empty_button);
        assertEquals(activity.getString(R.string.try_again), button.getText().toString());

        // The backend is set only now, so the reload that Try again starts reaches it and shows
        // its single podcast.
        PodcastApi.baseUrl = startBackend(1);
        button.performClick();
        await("popular list", () -> content() instanceof PopularFragment && list().getAdapter() != null);
        assertEquals(1, list().getAdapter().getItemCount());
    }
}
