/*
 * Tests MainActivity's sliding player panel and, under a tablet-landscape qualifier, its two
 * panes. In that layout main_content_frame holds the list or the search results, and
 * main_right_frame holds the opened podcast or episode. in looks up the fragment in a frame, title
 * reads a podcast fragment's header, and slides draws frames until the panel reaches a state. Data
 * is either inserted through the resolver before launch or comes from PodcastBackend and the
 * served feed.
 */
package br.jm.podcasts.ui.main;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import br.jm.podcasts.data.QueueContract;
import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.EmptyStateFragment;
import br.jm.podcasts.ui.EpisodeFragment;
import br.jm.podcasts.ui.PlayerFragment;
import br.jm.podcasts.ui.PodcastFragment;
import br.jm.podcasts.ui.PodcastListFragment;
import br.jm.podcasts.ui.SearchFragment;
import br.jm.podcasts.util.PodcastApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen's player panel and its two-pane layout. */
public class PanesTest extends MainTestBase {

    private Fragment in(int frame) {
        return activity.getSupportFragmentManager().findFragmentById(frame);
    }

    private String title(Fragment f) {
        return ((TextView) f.getView().findViewById(R.id.podcast_title)).getText().toString();
    }

    /** The panel slides over drawn frames: draws one every 16 ms until the condition holds. */
    private void slides(String what, BooleanSupplier condition) {
        View root = activity.getWindow().getDecorView();
        // One 480 by 800 bitmap is reused as the target of every drawn frame.
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Up to 300 frames of 16 ms each, about 4.8 s of looper time. The loop stops early once
        // the condition holds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(frame));
            // With a condition that is always true, await idles one 20 ms step and returns, which
            // lets posted loader results land between frames.
            await(what, () -> true);
        }
        // If the frames ran out, this keeps waiting and then fails with the given name.
        await(what, condition);
    }

    @Test
    public void playerPanelShowsWhileTheQueueHasAHeadAndHidesWhenItEmpties() {
        addPodcast(1, "Queued", "http://feeds.test/1.xml");
        addEpisode(10, 1, "Ten", false, false);
        ContentValues q = new ContentValues();
        q.put("episode_id", 10);
        q.put("podcast_id", 1);
        // Order 0 makes episode 10 the head of the queue, which is what brings the player in.
        q.put("item_order", 0);
        resolver.insert(QueueContract.queueUri, q);
        launch();
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.main_slider);
        slides("player", () -> in(R.id.main_player_container) instanceof PlayerFragment
                && panel.getPanelState() == PanelState.COLLAPSED);

        // Deleting every queue row leaves no head, so the panel must hide and the player fragment
        // must go.
        resolver.delete(QueueContract.queueUri, null, null);
        slides("hidden", () -> in(R.id.main_player_container) == null && panel.getPanelState() == PanelState.HIDDEN);
    }

    /** Search results stay on the left while the podcasts opened from them show on the right. */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void twoPaneSearchKeepsItsResultsBesideTheOpenedPodcast() throws Exception {
        // Both shows point at the same feed, so each opened result is titled "Fetched Cast".
        PodcastApi.baseUrl = startBackend(2);
        launch();
        await("empty podcasts", () -> in(R.id.main_content_frame) instanceof EmptyStateFragment);
        // Hands ACTION_SEARCH with the query "show" to the running activity, as a new search
        // would.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "show"));
        await("first result on the right", () -> in(R.id.main_right_frame) instanceof PodcastFragment
                && in(R.id.main_right_frame).getView() != null && title(in(R.id.main_right_frame)).equals("Fetched Cast"));

        RecyclerView results = (RecyclerView) in(R.id.main_content_frame).getView().findViewById(android.R.id.list);
        // Keeps the first fragment, because both results share a title and only the instance tells
        // them apart.
        Fragment first = in(R.id.main_right_frame);
        // Row 1 is the second result.
        row(results, 1).performClick();
        await("second result on the right", () -> in(R.id.main_right_frame) != first
                && in(R.id.main_right_frame) instanceof PodcastFragment && in(R.id.main_right_frame).getView() != null);
        assertTrue(in(R.id.main_content_frame) instanceof SearchFragment);
        // The search results stay on the left with both rows.
        assertEquals(2, results.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void twoPaneOpensPodcastsInTheRightPane() {
        addPodcast(1, "One", "http://feeds.test/1.xml");
        addEpisode(10, 1, "Ten", false, false);
        addPodcast(2, "Two", "http://feeds.test/2.xml");
        addEpisode(20, 2, "Twenty", false, false);
        launch();
        // Right after launch, the right pane already shows a podcast without a tap.
        await("first podcast on the right", () -> in(R.id.main_right_frame) instanceof PodcastFragment
                && in(R.id.main_right_frame).getView() != null);
        assertTrue(in(R.id.main_content_frame) instanceof PodcastListFragment);
        RecyclerView podcasts = (RecyclerView) activity.findViewById(R.id.podcasts_list);
        // Compares against the first grid row's title rather than assuming which of the two
        // podcasts the grid shows first.
        String first = ((TextView) row(podcasts, 0).findViewById(R.id.grid_item_title)).getText().toString();
        assertEquals(first, title(in(R.id.main_right_frame)));

        RecyclerView episodes = (RecyclerView) in(R.id.main_right_frame).getView().findViewById(R.id.podcast_list);
        await("episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() > 0);
        row(episodes, 0).performClick();
        await("episode", () -> in(R.id.main_right_frame) instanceof EpisodeFragment);
        // An episode opened in the right pane adds one back stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        row(podcasts, 1).performClick();
        await("second podcast", () -> in(R.id.main_right_frame) instanceof PodcastFragment
                && in(R.id.main_right_frame).getView() != null && !title(in(R.id.main_right_frame)).equals(first));
        assertTrue(in(R.id.main_content_frame) instanceof PodcastListFragment);
    }
}
