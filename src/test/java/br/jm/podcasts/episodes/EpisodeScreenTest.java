/*
 * Drives EpisodeFragment inside the activity from EpisodesTestBase, reached either from My Lists
 * or by a bundle. It checks the screen's labels, its menu actions, the play and mark buttons, the
 * save button's states and the notes pane. Download progress is injected as UPDATE_UI broadcasts,
 * with position given as a percentage of length. Service starts are read through
 * startedServices(), and database effects through flags(), queue() and count().
 */
package br.jm.podcasts.episodes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import br.jm.podcasts.data.DownloadQueue;
import br.jm.podcasts.data.DownloadsContract;
import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.data.QueueQueries;
import br.jm.podcasts.model.QueueItem;
import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.EpisodeFragment;
import br.jm.podcasts.ui.EpisodeNotesFragment;
import br.jm.podcasts.util.PodcastFileCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EpisodeScreenTest extends EpisodesTestBase {

    /** Opens the episode as My Lists and the other screens do. */
    private void openEpisode(int id) {
        // The screen reads episodeId and podcastTitle from the bundle. It counts as open once its
        // progress bar is GONE.
        Bundle b = new Bundle();
        b.putInt("episodeId", id);
        b.putString("podcastTitle", "Alpha");
        activity.showSecondaryFragment(b, false);
        await("episode", () -> content() instanceof EpisodeFragment && content().getView() != null
                && view(R.id.episode_pbar).getVisibility() == View.GONE);
    }

    private void openEpisode1() {
        addPodcast(1, "Alpha", "http://feeds.test/a.xml");
        episode(1, 1, "Ep One");
        started();
        openEpisode(1);
        // The result is dropped, so later startedServices() checks in these tests see only the
        // starts that followed the opening.
        startedServices();
    }

    private void progress(int percent) {
        // sendBroadcastSync delivers before returning, so the label can be asserted without
        // idling. Position 40 of length 1000 reads "40% · 400 B of 1000 B".
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("br.jm.podcasts.downloads.UPDATE_UI")
                .putExtra("episode", 1).putExtra("position", percent).putExtra("length", 1000));
    }

    @Test
    public void anEpisodeOpenedFromMyListsShowsItselfAndItsMenuStarsQueuesLinksAndShares() {
        // Registers a fake handler for text/plain ACTION_SEND, so the share submenu has an entry
        // at index 0 to perform.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "other.app";
        sharer.activityInfo.name = "other.app.Share";
        sharer.activityInfo.applicationInfo = context.getApplicationInfo();
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        addPodcast(1, "Alpha", "http://feeds.test/a.xml");
        // The extra pairs set columns. A duration of 125000 ms shows as "(02:05)", and a size of
        // 2048 bytes as "Save (2.0 KB)".
        episode(1, 1, "Ep One", "duration", 125000, "size", 2048, "link", "http://site.test/ep1",
                "description", "<p>Notes with a <a href=\"http://site.test/more\">link</a></p>");
        openLists(3);
        choose("Unplayed", "# Today");
        row(episodeList(), 1).performClick();
        await("episode", () -> content() instanceof EpisodeFragment && content().getView() != null
                && text(R.id.episode_title).equals("Ep One"));

        assertEquals("Alpha", text(R.id.episode_podcast));
        assertTrue(text(R.id.episode_date), text(R.id.episode_date).endsWith(" - Audio (02:05)"));
        assertEquals("Save (2.0 KB)", text(R.id.episode_save));
        assertEquals("Mark played", text(R.id.episode_mark));
        assertEquals("Notes with a link", text(R.id.episode_description).trim());

        menu(R.id.menu_episode_star);
        // Starring changes only the last of the three flags.
        assertEquals(Arrays.asList("0 0 1"), flags());
        // Queued twice, yet one queue row remains. The second press shows the epsiode_in_queue
        // toast instead.
        menu(R.id.menu_episode_queue);
        menu(R.id.menu_episode_queue);
        assertEquals(Arrays.asList("1 0"), queue());
        assertEquals(activity.getString(R.string.epsiode_in_queue), ShadowToast.getTextOfLatestToast());

        menu(R.id.menu_episode_site);
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://site.test/ep1", site.getAction() + " " + site.getDataString());
        menu(R.id.menu_episode_share);
        // Performing the first entry of the share submenu starts ACTION_SEND with the episode link
        // as its text.
        toolbar().getMenu().findItem(R.id.menu_episode_share).getSubMenu().performIdentifierAction(0, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " http://site.test/ep1", share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void playReplacesTheQueueAndMarkTogglesPlayed() {
        addPodcast(1, "Alpha", "http://feeds.test/a.xml");
        episode(1, 1, "Ep One");
        episode(2, 1, "Ep Two");
        // Episode 1 is in the queue before play. After playing episode 2, the queue holds only "2
        // 0".
        QueueQueries.insertQueueEntry(resolver, new QueueItem(1, 1, "Ep One", "Alpha", 0));
        started();
        openEpisode(2);
        view(R.id.episode_mark).performClick();
        await("played", () -> text(R.id.episode_mark).equals("Mark unplayed"));
        view(R.id.episode_mark).performClick();
        await("unplayed", () -> text(R.id.episode_mark).equals("Mark played"));
        // Marking twice leaves both episodes' flags all zero again.
        assertEquals(Arrays.asList("0 0 0", "0 0 0"), flags());

        startedServices();
        view(R.id.fab_play).performClick();
        assertEquals(Arrays.asList("2 0"), queue());
        assertEquals(Arrays.asList("ADD_EPISODE"), startedServices());
    }

    /** Also M9: after a finished download the screen stops and starts again and still takes broadcasts. */
    @Test
    public void saveAsksThenQueuesAndTheLabelFollowsTheDownload() {
        openEpisode1();
        view(R.id.episode_save).performClick();
        // The positive answer queues the download and starts the service with RESUME. The negative
        // answer in the next test queues without starting it.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count(DownloadsContract.downloadsUri, "episode_id = 1"));
        assertEquals(Arrays.asList("RESUME"), startedServices());
        await("queued", () -> text(R.id.episode_save).equals("In download queue"));

        progress(40);
        assertEquals("40% · 400 B of 1000 B", text(R.id.episode_save));
        // the download task takes the row off the queue and marks the episode saved, then says 100%
        DownloadQueue.deleteByEpisodeId(resolver, 1);
        EpisodeDao.setSaved(resolver, 1, true);
        progress(100);
        assertEquals("Saved on device", text(R.id.episode_save));

        // After a full stop and restart, an asynchronous broadcast must still reach the screen and
        // leave it showing the saved state.
        controller.pause().stop().start().resume();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("br.jm.podcasts.downloads.UPDATE_UI").putExtra("episode", 1));
        await("saved", () -> text(R.id.episode_save).equals("Saved on device"));
    }

    @Test
    public void aQueuedDownloadIsRemovedByLongPress() {
        openEpisode1();
        view(R.id.episode_save).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        await("queued", () -> text(R.id.episode_save).equals("In download queue"));
        assertTrue(startedServices().isEmpty());
        view(R.id.episode_save).performLongClick();
        assertEquals(0, count(DownloadsContract.downloadsUri, null));
        assertEquals("Save", text(R.id.episode_save));
    }

    @Test
    public void aSavedEpisodesFileIsDeletedByLongPressOrWhenMarkedPlayed() throws Exception {
        addPodcast(1, "Alpha", "http://feeds.test/a.xml");
        episode(1, 1, "Ep One", "saved", 1);
        episode(2, 1, "Ep Two", "saved", 1);
        // The paths must match what the screen derives from title, podcast and media URL for these
        // episodes. Otherwise the deletions below would miss them.
        File one = new File(PodcastFileCache.buildFilePath("Ep One", "Alpha", "http://127.0.0.1:9/1.mp3"));
        File two = new File(PodcastFileCache.buildFilePath("Ep Two", "Alpha", "http://127.0.0.1:9/2.mp3"));
        assertTrue(one.createNewFile() && two.createNewFile());
        started();

        openEpisode(1);
        assertTrue(text(R.id.episode_save).startsWith("Saved on device"));
        // The long press asks first, and the positive answer deletes episode 1's file. Marking
        // episode 2 played also asks, and deletes its file.
        view(R.id.episode_save).performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        openEpisode(2);
        view(R.id.episode_mark).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(one.exists() || two.exists());
        // Episode 1 ends with all flags zero, and episode 2 with only its first flag set.
        assertEquals(Arrays.asList("0 0 0", "1 0 0"), flags());
    }

    @Test
    public void theNotesPaneShowsTheNotesWithTheirLinks() {
        started();
        Bundle args = new Bundle();
        args.putString("notes", "See <a href=\"http://site.test/more\">more</a>");
        args.putInt("color", 0xff112233);
        EpisodeNotesFragment notes = new EpisodeNotesFragment();
        notes.setArguments(args);
        // commitNow makes the fragment's view exist on return, so it can be read at once.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_content_frame, notes).commitNow();
        TextView text = (TextView) notes.getView().findViewById(R.id.episode_notes_text);

        assertEquals("See more", text.getText().toString());
        // Offsets 0..8 cover "See more", and the one URLSpan there must keep the href from the
        // notes.
        assertEquals("http://site.test/more", ((Spanned) text.getText()).getSpans(0, 8, URLSpan.class)[0].getURL());
        // The color argument must become the default link color of the notes text.
        assertEquals(0xff112233, text.getLinkTextColors().getDefaultColor());
    }
}
