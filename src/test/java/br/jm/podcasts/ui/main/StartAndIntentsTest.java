/*
 * Starts MainActivity through its launcher and custom intents and checks which screen each one
 * opens and which drawer item is checked. Some tests start a new activity with start(); others
 * send intents to a running one through controller.newIntent, and both paths must reach the same
 * screens. Feed URLs are served by a LocalHttp inside try-with-resources, which closes the server
 * when the block ends.
 */
package br.jm.podcasts.ui.main;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import br.jm.podcasts.LocalHttp;
import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.DownloadsFragment;
import br.jm.podcasts.ui.EmptyStateFragment;
import br.jm.podcasts.ui.MainActivity;
import br.jm.podcasts.ui.PodcastFragment;
import br.jm.podcasts.ui.PodcastListFragment;
import br.jm.podcasts.ui.SearchFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartAndIntentsTest extends MainTestBase {

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Also M1: a podcast whose id is past the boxed-int cache still gets its count loader and row. */
    @Test
    public void launcherShowsThePodcastsWithUnplayedCountsFollowingTheDatabase() {
        // 200 is above 127, outside the range Integer.valueOf caches, so each boxing of this
        // podcast's id gives a distinct object.
        addPodcast(200, "Big Id", "http://feeds.test/big.xml");
        addEpisode(1, 200, "One", false, false);
        addEpisode(2, 200, "Two", false, false);
        addEpisode(3, 200, "Three", true, false);
        // Episodes 1 and 2 are unplayed and 3 is played, so the grid's count reads 2.
        launch();

        await("podcast list", () -> content() instanceof PodcastListFragment);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.podcasts_list);
        assertEquals("Big Id", text(row(list, 0), R.id.grid_item_title));
        assertEquals("2", text(row(list, 0), R.id.grid_item_count));
        assertTrue(checked(R.id.menu_drawer_podcasts));

        // Marking episode 1 played through the DAO rather than the UI must still bring the count
        // to 1.
        EpisodeDao.setPlayed(resolver, 1, true);
        await("count 1", () -> text(row(list, 0), R.id.grid_item_count).equals("1"));
    }

    @Test
    public void viewDownloadsLaunchOpensDownloads() {
        start(new Intent(context, MainActivity.class).setAction("br.jm.podcasts.action.VIEW_DOWNLOADS"));

        // Either fragment is accepted because this test stores no downloads; the checked drawer
        // item and the toolbar title show that the Downloads section opened.
        await("downloads", () -> content() instanceof DownloadsFragment || content() instanceof EmptyStateFragment);
        assertTrue(checked(R.id.menu_drawer_downloads));
        assertEquals(activity.getString(R.string.downloads),
                ((Toolbar) content().getView().findViewById(R.id.toolbar)).getTitle().toString());
    }

    /** Also M3: later database changes leave the shown podcast screen alone. */
    @Test
    public void feedUrlLaunchFetchesAndShowsThePodcastScreen() throws Exception {
        try (LocalHttp http = new LocalHttp()) {
            http.put("/feed.xml", RSS.getBytes(StandardCharsets.UTF_8), "application/rss+xml");
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(http.url("/feed.xml")), context, MainActivity.class));

            await("podcast screen", () -> content() instanceof PodcastFragment && content().getView() != null
                    && text(content().getView(), R.id.podcast_title).equals("Fetched Cast"));
            // Kept so the check below can prove the podcast screen was not replaced.
            Fragment shown = content();

            addPodcast(7, "Other", "http://feeds.test/other.xml");
            addEpisode(70, 7, "Other one", false, false);
            // Waits until the activity has counted episodes for the newly added podcast, so its
            // loaders have seen the change before the identity check.
            await("loaders settle", () -> activity.getEpisodeCountsByPodcast().size() == 1);
            assertSame(shown, content());
        }
    }

    @Test
    public void searchDownloadsAndViewIntentsReachTheRunningActivity() throws Exception {
        launch();
        await("empty podcasts", () -> content() instanceof EmptyStateFragment);

        // The toolbar title must be the query with its surrounding spaces trimmed.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " garden "));
        await("search", () -> content() instanceof SearchFragment);
        assertEquals("garden", ((Toolbar) content().getView().findViewById(R.id.toolbar)).getTitle().toString());

        controller.newIntent(new Intent("br.jm.podcasts.action.VIEW_DOWNLOADS"));
        // The checked drawer item together with leaving the search screen shows that the downloads
        // intent reached the running activity.
        await("downloads", () -> checked(R.id.menu_drawer_downloads) && !(content() instanceof SearchFragment));

        try (LocalHttp http = new LocalHttp()) {
            http.put("/feed.xml", RSS.getBytes(StandardCharsets.UTF_8), "application/rss+xml");
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(http.url("/feed.xml"))));
            await("podcast screen", () -> content() instanceof PodcastFragment && content().getView() != null
                    && text(content().getView(), R.id.podcast_title).equals("Fetched Cast"));
        }
    }
}
