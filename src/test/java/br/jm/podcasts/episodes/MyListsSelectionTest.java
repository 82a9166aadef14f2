/*
 * Tests multi-selection on a My Lists list that shows every episode. openAll seeds three episodes
 * of one podcast at falling times and picks that list. select long-presses a row, taps the rest
 * and runs a selection menu action, and awaitEnd waits for the normal toolbar and four rows to
 * return. Results are read from the queue, the played/saved/starred flags, the downloads table,
 * the started service actions, and a file placed where the cache keeps episode 1.
 */
package br.jm.podcasts.episodes;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import br.jm.podcasts.data.DownloadsContract;
import br.jm.podcasts.free.R;
import br.jm.podcasts.util.PodcastFileCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Selection on My Lists; the podcast id is past the boxed-int cache (X4). */
public class MyListsSelectionTest extends EpisodesTestBase {

    /** Ep 1 to Ep 3 in rows 1-3 of a list that shows every episode; Ep 1 is as extra says. */
    private void openAll(Object... extra) {
        addPodcast(300, "Alpha", "http://feeds.test/a.xml");
        long now = System.currentTimeMillis();
        episode(1, 300, "Ep 1", extra);
        // Offsets of a few seconds keep all three under one "# Today" header, newest first, so row
        // 0 is the header and Ep 1 to Ep 3 are rows 1 to 3.
        episode(2, 300, "Ep 2", "date_time", now - 2000);
        episode(3, 300, "Ep 3", "date_time", now - 3000);
        // State 7 with no other filters and no podcasts, so the list takes every episode;
        // openLists(4) counts it with the three existing lists.
        list("All", 7, -1, -1, -1, false);
        openLists(4);
        choose("All", "# Today");
        assertEquals("Ep 1 / Alpha", shown().get(1));
    }

    /** Long-presses the first row, taps the others and runs the selection menu item. */
    private void select(int action, int... rows) {
        // The long press starts the selection with rows[0]; the clicks after it add the other
        // rows.
        row(episodeList(), rows[0]).performLongClick();
        for (int i = 1; i < rows.length; i++) row(episodeList(), rows[i]).performClick();
        assertEquals(rows.length + " selected", toolbar().getTitle().toString());
        // While selecting, the toolbar shows the count in place of the list spinner.
        assertEquals(View.GONE, spinner().getVisibility());
        menu(action);
    }

    private void awaitEnd() {
        // Four rows means the header plus the three episodes, so the list has reloaded after the
        // action.
        await("selection ends", () -> spinner().getVisibility() == View.VISIBLE && shown().size() == 4);
    }

    private File savedFile() throws Exception {
        // The path comes from the cache for episode 1's title, podcast and the URL episode() gives
        // id 1; createNewFile asserts the file did not exist yet.
        File f = new File(PodcastFileCache.buildFilePath("Ep 1", "Alpha", "http://127.0.0.1:9/1.mp3"));
        assertTrue(f.createNewFile());
        return f;
    }

    @Test
    public void selectedEpisodesAreQueuedStarredUnstarredAndMarkedUnplayed() {
        openAll("played", 1);
        // Tapped as 3 then 1, yet episode 1 gets order 0 and episode 3 order 1.
        select(R.id.cab_podcast_queue, 3, 1);
        awaitEnd();
        assertEquals(Arrays.asList("1 0", "3 1"), queue());
        select(R.id.cab_podcast_star, 1, 2);
        awaitEnd();
        select(R.id.cab_podcast_unstar, 1);
        awaitEnd();
        // Stars went on 1 and 2, then came off 1, leaving only Ep 2 starred.
        assertEquals(Arrays.asList("0 0 0", "0 0 1", "0 0 0"), flags());

        select(R.id.cab_podcast_played, 2);
        // After the negative answer Ep 2 is still marked played.
        answer(DialogInterface.BUTTON_NEGATIVE);
        awaitEnd();
        assertEquals(Arrays.asList("0 0 0", "1 0 1", "0 0 0"), flags());
        select(R.id.cab_podcast_unplayed, 2);
        awaitEnd();
        assertEquals(Arrays.asList("0 0 0", "0 0 1", "0 0 0"), flags());
    }

    @Test
    public void selectedEpisodesAreSavedAndTheirFilesOrDownloadsDeleted() throws Exception {
        openAll("saved", 1);
        File saved = savedFile();
        // Drains earlier service starts so only the save's start is counted.
        startedServices();
        select(R.id.cab_podcast_save, 1, 2, 3);
        answer(DialogInterface.BUTTON_POSITIVE);
        awaitEnd();
        // Ep 1 was already saved, so only episodes 2 and 3 get download rows, and one RESUME start
        // follows.
        assertEquals(Arrays.asList("2", "3"), rows(DownloadsContract.downloadsUri, new String[]{"episode_id"}, null));
        assertEquals(Arrays.asList("RESUME"), startedServices());

        select(R.id.cab_podcast_unsave, 1, 2);
        awaitEnd();
        // Unsaving 1 and 2 deletes Ep 1's file and Ep 2's download row; Ep 3's download stays, and
        // no episode is flagged saved.
        assertFalse(saved.exists());
        assertEquals(Arrays.asList("0 0 0", "0 0 0", "0 0 0"), flags());
        assertEquals(Arrays.asList("3"), rows(DownloadsContract.downloadsUri, new String[]{"episode_id"}, null));
    }

    @Test
    public void markingPlayedCanDeleteTheFiles() throws Exception {
        openAll("saved", 1);
        File saved = savedFile();
        select(R.id.cab_podcast_played, 1, 3);
        // With the positive answer the file is deleted; episodes 1 and 3 become played and Ep 1 is
        // no longer saved.
        answer(DialogInterface.BUTTON_POSITIVE);
        awaitEnd();
        assertFalse(saved.exists());
        assertEquals(Arrays.asList("1 0 0", "0 0 0", "1 0 0"), flags());
    }
}
