/*
 * Drives MainActivity's Podcasts screen through its UI and checks the results in the views, the
 * content provider and the file system. Each test seeds podcasts and episodes with the base class
 * helpers before launch(). It then waits with await until the expected fragment is in the content
 * frame and acts on rows of the podcasts grid. The played-marking test also checks the downloads
 * table and a file in the cache, so those rows and that file must exist before the action runs.
 */
package br.jm.podcasts.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import br.jm.podcasts.data.DownloadsContract;
import br.jm.podcasts.data.EpisodesContract;
import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.EmptyStateFragment;
import br.jm.podcasts.ui.OpmlActivity;
import br.jm.podcasts.ui.PodcastFragment;
import br.jm.podcasts.ui.PopularFragment;
import br.jm.podcasts.ui.PodcastListFragment;
import br.jm.podcasts.util.PodcastFileCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PodcastsScreenTest extends MainTestBase {

    /**
     * Looked up through the activity on every call, so it works only while the list fragment's
     * view is attached.
     */
    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.podcasts_list);
    }

    /**
     * A long press starts selection mode, whose toolbar offers the mark-played action. That action
     * opens a dialog, and button picks the answer: the test below expects negative to keep
     * downloaded files and positive to delete them.
     */
    private void markSelectedPlayed(int position, int button) {
        row(list(), position).performLongClick();
        ((Toolbar) content().getView().findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.cab_podcasts_played, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void tapOpensThePodcastScreen() {
        addPodcast(1, "Tapped", "http://feeds.test/1.xml");
        addEpisode(10, 1, "Its episode", false, false);
        launch();
        // The grid exists only once this fragment is in the content frame, so rows are read after
        // the wait.
        await("podcasts", () -> content() instanceof PodcastListFragment);

        row(list(), 0).performClick();
        await("podcast screen", () -> content() instanceof PodcastFragment && content().getView() != null);
        assertEquals("Tapped", ((TextView) content().getView().findViewById(R.id.podcast_title)).getText().toString());
    }

    @Test
    public void selectedPodcastsAreMarkedPlayedWithOrWithoutTheirFiles() throws Exception {
        // Episodes are added as (id, podcast, title, played, saved). Both podcasts start with a
        // saved, unplayed episode, and podcast 2 also has episode 21 pending in the downloads
        // table.
        addPodcast(1, "Keep", "http://feeds.test/1.xml");
        addEpisode(10, 1, "Kept", false, true);
        addPodcast(2, "Drop", "http://feeds.test/2.xml");
        addEpisode(20, 2, "Dropped", false, true);
        addEpisode(21, 2, "Queued", false, false);
        ContentValues download = new ContentValues();
        download.put("episode_id", 21);
        download.put("podcast_id", 2);
        resolver.insert(DownloadsContract.downloadsUri, download);
        launch();
        // The file is created at the cache path for "Dropped" in "Drop", so dropping that
        // podcast's files must delete it.
        File file = new File(PodcastFileCache.buildFilePath("Dropped", "Drop", "http://media.test/20.mp3"));
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        await("podcasts", () -> content() instanceof PodcastListFragment);
        PodcastListFragment fragment = (PodcastListFragment) content();
        // The test does not fix the grid's order, so it first finds the row titled "Keep"; the
        // other podcast is then at 1 - keep (0 gives 1, 1 gives 0).
        int keep = ((TextView) row(list(), 0).findViewById(R.id.grid_item_title)).getText().equals("Keep") ? 0 : 1;

        markSelectedPlayed(keep, AlertDialog.BUTTON_NEGATIVE);
        // The test waits for selection mode to end before it reads the rows.
        await("kept files", () -> !fragment.isInSelectionMode());
        // Rows come back as "id played saved", so "10 1 1" means episode 10 is played and still
        // saved.
        assertEquals(Arrays.asList("10 1 1"), rows(EpisodesContract.episodesUri,
                new String[]{"_id", "played", "saved"}, "podcast = 1"));

        markSelectedPlayed(1 - keep, AlertDialog.BUTTON_POSITIVE);
        await("dropped files", () -> !fragment.isInSelectionMode());
        // Both of podcast 2's episodes end played and unsaved, the queued download row is gone and
        // the file is deleted.
        assertEquals(Arrays.asList("20 1 0", "21 1 0"), rows(EpisodesContract.episodesUri,
                new String[]{"_id", "played", "saved"}, "podcast = 2"));
        assertEquals(0, count(DownloadsContract.downloadsUri, null));
        assertFalse(file.exists());
    }

    @Test
    public void emptyStateOffersPopularAndTheOpmlPicker() {
        launch();
        await("empty podcasts", () -> content() instanceof EmptyStateFragment);

        activity.findViewById(R.id.empty_sec_button).performClick();
        // The secondary button asks for a document through ACTION_GET_CONTENT for a result;
        // feeding back a file URI must start OpmlActivity with that same URI.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/subs.opml")));
        Intent opml = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpmlActivity.class.getName(), opml.getComponent().getClassName());
        assertEquals("file:///sdcard/subs.opml", opml.getDataString());

        activity.findViewById(R.id.empty_button).performClick();
        // Either fragment is accepted because the popular list may fail to load here and fall back
        // to the empty state; in both cases the drawer's Popular item is checked.
        await("popular", () -> content() instanceof PopularFragment
                || content() instanceof EmptyStateFragment && checked(R.id.menu_drawer_popular));
        assertTrue(checked(R.id.menu_drawer_popular));
    }
}
