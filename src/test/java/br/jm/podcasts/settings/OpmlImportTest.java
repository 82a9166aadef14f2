/*
 * Tests OPML import through OpmlActivity, reached either from a content picker on the empty
 * podcasts screen or directly through an ACTION_VIEW intent for a text/x-opml content URI. The
 * OPML constant holds feeds A, B and C, with B nested under a group outline, so a list of three
 * shows that nested feeds are listed and the group itself is not. Results are read back as podcast
 * rows of title, feed and loading; a feed already subscribed is not inserted again, while new
 * feeds get loading 1.
 */
package br.jm.podcasts.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.data.PodcastsContract;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.Podcast;
import br.jm.podcasts.ui.EmptyStateFragment;
import br.jm.podcasts.ui.MainActivity;
import br.jm.podcasts.ui.OpmlActivity;
import br.jm.podcasts.ui.PodcastListFragment;
import br.jm.podcasts.util.SubscriptionService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpmlImportTest extends ScreenTestBase {

    private static final String OPML = "<?xml version=\"1.0\"?><opml version=\"1.0\"><body>"
            + "<outline text=\"A\" type=\"rss\" xmlUrl=\"http://127.0.0.1:9/a.xml\"/>"
            + "<outline text=\"Group\"><outline text=\"B\" type=\"rss\" xmlUrl=\"http://127.0.0.1:9/b.xml\"/></outline>"
            + "<outline text=\"C\" type=\"rss\" xmlUrl=\"http://127.0.0.1:9/c.xml\"/></body></opml>";
    private static final String[] TITLE_FEED_LOADING = {"title", "feed", "loading"};

    /**
     * The feeds are parsed in the background, so the screen counts as open only once the list
     * holds all three.
     */
    private OpmlActivity open(Intent intent) {
        OpmlActivity screen = Robolectric.buildActivity(OpmlActivity.class, intent).setup().get();
        await("the feeds", () -> ((ListView) screen.findViewById(android.R.id.list)).getCount() == 3);
        return screen;
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    /**
     * The same menu item toggles between selecting every feed and none.
     */
    private static void selectAllOrNone(Activity screen) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_opml_select, 0);
    }

    /**
     * Registers the OPML bytes as the content of a content URI, checks that the manifest routes
     * ACTION_VIEW of text/x-opml to OpmlActivity, then names the class explicitly so the activity
     * can be built from the intent.
     */
    private Intent viewIntent() {
        Uri file = Uri.parse("content://files.test/feeds.opml");
        shadowOf(resolver).registerInputStream(file, new ByteArrayInputStream(OPML.getBytes(StandardCharsets.UTF_8)));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(file, "text/x-opml");
        assertEquals(OpmlActivity.class.getName(),
                context.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return view.setClassName(context, OpmlActivity.class.getName());
    }

    @Test
    public void pickerOnTheEmptyPodcastsScreenImportsAndReturnsToTheList() throws Exception {
        MainActivity main = launch();
        await("empty podcasts", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame)
                instanceof EmptyStateFragment);
        // The empty screen's secondary button opens an ACTION_GET_CONTENT picker; the picked
        // result is a file URI in the cache directory.
        main.findViewById(R.id.empty_sec_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File file = new File(context.getCacheDir(), "feeds.opml");
        Files.write(file.toPath(), OPML.getBytes(StandardCharsets.UTF_8));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // MainActivity then starts OpmlActivity for a result with the picked file.
        ShadowActivity.IntentForResult importing = shadowOf(main).getNextStartedActivityForResult();
        OpmlActivity screen = open(importing.intent);
        selectAllOrNone(screen);
        screen.findViewById(R.id.fab_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result is handed back to MainActivity by hand, because the shadow activities don't
        // pass results to each other.
        shadowOf(main).receiveResult(importing.intent, Activity.RESULT_OK, null);

        await("the podcast list", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame)
                instanceof PodcastListFragment);
        // All three feeds are imported with loading 1, and the podcast list replaces the empty
        // screen before SubscriptionService is started.
        assertEquals(3, count(PodcastsContract.podcastsUri, "loading = 1"));
        await("subscriptions resumed", () -> shadowOf(main.getApplication()).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent() != null
                        && i.getComponent().getClassName().equals(SubscriptionService.class.getName())));
    }

    @Test
    public void viewOfAnOpmlFileImportsTheCheckedFeedsNotYetSubscribedAndOpensTheApp() {
        Podcast b = new Podcast();
        b.setFeed("http://127.0.0.1:9/b.xml");
        PodcastQueries.insertPodcast(resolver, b);
        OpmlActivity screen = open(viewIntent());

        ListView list = list(screen);
        // performItemClick takes the position and id, and checks B and C here; A stays unchecked.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        screen.findViewById(R.id.fab_done).performClick();

        // B keeps its null title and loading 0, showing that the existing subscription is left
        // alone; only C is added, and A is not imported.
        assertEquals(Arrays.asList("null http://127.0.0.1:9/b.xml 0", "C http://127.0.0.1:9/c.xml 1"),
                rows(PodcastsContract.podcastsUri, TITLE_FEED_LOADING, null));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void selectAllThenNoneLeavesNothingToImportAndCloseCancels() {
        OpmlActivity screen = open(viewIntent());
        ListView list = list(screen);
        assertEquals(screen.getString(R.string.import_pods), ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());

        // Selecting all checks three items and renames the menu item to select_none.
        selectAllOrNone(screen);
        assertEquals(3, list.getCheckedItemCount());
        assertEquals(screen.getString(R.string.select_none), ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_opml_select).getTitle().toString());
        selectAllOrNone(screen);
        assertEquals(0, list.getCheckedItemCount());

        // With nothing checked, done shows need_one_pod and keeps the screen open.
        screen.findViewById(R.id.fab_done).performClick();
        assertEquals(screen.getString(R.string.need_one_pod), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Clicks every ImageButton among the toolbar's children, which reaches its navigation
        // button; that cancels the screen without inserting anything.
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(Collections.emptyList(), rows(PodcastsContract.podcastsUri, TITLE_FEED_LOADING, null));
    }
}
