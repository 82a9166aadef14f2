/*
 * Exercises the list editor activity from the screens that open it. Each test reaches My Lists or
 * its empty state and triggers the action that starts the editor. openEditor then rebuilds that
 * activity from the recorded intent and keeps its fragment view in v. All the other helpers read
 * v, so openEditor has to run first. After the done button, the stored row is read back in LIST
 * column order and compared as one string, and the list's podcasts are read through
 * ListPodcastDao.
 */
package br.jm.podcasts.episodes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.jm.podcasts.data.ListPodcastDao;
import br.jm.podcasts.data.ListsContract;
import br.jm.podcasts.data.MyListDao;
import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.CreateListActivity;
import br.jm.podcasts.ui.EmptyStateFragment;
import br.jm.podcasts.ui.MyListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListEditorTest extends EpisodesTestBase {

    /**
     * Column order of the expected strings: "Mine 5 1 1 2 1 0 1" is name Mine, state 5, media 1,
     * saved 1, date_period 2, starred 1, from_all 0, auto_download 1.
     */
    private static final String[] LIST = {"name", "state", "media", "saved", "date_period", "starred", "from_all", "auto_download"};

    private CreateListActivity editor;
    private View v;

    /** Starts the editor the way the screen that asked for it did. */
    private void openEditor() {
        // Robolectric records the start request instead of running it. The editor is built from
        // that same intent, so it gets the caller's extras, and the type check fails if some other
        // activity was asked for.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateListActivity.class.getName(), started.getComponent().getClassName());
        editor = Robolectric.buildActivity(CreateListActivity.class, started).setup().get();
        // Idling lets the editor's fragment finish laying out before its view is taken.
        ShadowLooper.idleMainLooper();
        v = editor.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private String field(int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private View filter(int position) {
        RecyclerView list = (RecyclerView) v.findViewById(R.id.create_list_container);
        // Negative positions count from the end, so -1 is the last row, the footer.
        return row(list, position < 0 ? list.getAdapter().getItemCount() + position : position);
    }

    /** The filter rows as "type: chosen option", then the footer. */
    private List<String> chips() {
        List<String> rows = new ArrayList<>();
        // Reading starts at row 1, so row 0 is never read, and stops at the first position with no
        // row view. The footer is recognised by footer_text; other rows give filter_type plus ":
        // summary" when that view exists.
        for (int i = 1; filter(i) != null; i++) {
            TextView footer = (TextView) filter(i).findViewById(R.id.footer_text);
            TextView summary = (TextView) filter(i).findViewById(R.id.filter_summary);
            rows.add(footer != null ? footer.getText().toString()
                    : ((TextView) filter(i).findViewById(R.id.filter_type)).getText() + (summary == null ? "" : ": " + summary.getText()));
        }
        return rows;
    }

    /** Adds a filter through the footer, the type chosen by its title. */
    private void addFilter(String type) {
        filter(-1).findViewById(R.id.footer_text).performClick();
        AlertDialog choices = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the choice whose text equals type; with no match nothing is clicked and the
        // dialog stays open.
        for (int i = 0; i < choices.getListView().getCount(); i++)
            if (type.equals(choices.getListView().getItemAtPosition(i))) shadowOf(choices).clickOnItem(i);
    }

    /** Taps the given options of the dialog on screen (laid out, so the checks it starts with are on), then OK. */
    private void options(int... rows) {
        // Idling first lets the dialog lay out its list, so each click toggles an option from its
        // initial checked state.
        ShadowLooper.idleMainLooper();
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        for (int r : rows) shadowOf(options).clickOnItem(r);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void newListFromMyListsIsStoredWithItsFiltersPodcastsAndAutoDownload() {
        addPodcast(1, "Alpha", "http://feeds.test/a.xml");
        addPodcast(2, "Beta", "http://feeds.test/b.xml");
        // Three lists already exist, so the editor proposes "List 4" and the saved list gets id 4.
        openLists(3);
        menu(R.id.menu_list_new);
        openEditor();

        assertEquals("Create list", field(R.id.create_list_title));
        assertEquals("List 4", field(R.id.create_list_name));
        addFilter("Episode state");
        // Each pair of calls adds one filter; the stored row below shows what the options became:
        // state 5, media 1, saved 1, date_period 2.
        options(0, 2);
        addFilter("Media type");
        options(1);
        addFilter("Saved status");
        options(1);
        addFilter("Publication date");
        options(2);
        addFilter("Podcasts");
        // This leaves one podcast, Beta (id 2), as the ListPodcastDao check at the end confirms.
        options(1);
        // Once every type is added, the footer reads "All filters added" instead of offering more.
        addFilter("Starred");
        assertEquals(Arrays.asList("Episode state: Only unplayed or finished", "Media type: Only video",
                "Saved status: Only saved", "Publication date: Published in the last month",
                "Podcasts: 1 podcasts", "Starred", "All filters added"), chips());

        // The auto-download switch shows up as the final 1 in the stored row.
        v.findViewById(R.id.create_list_auto).performClick();
        ((TextView) v.findViewById(R.id.create_list_name)).setText("Mine");
        v.findViewById(R.id.fab_done).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Arrays.asList("Mine 5 1 1 2 1 0 1"), rows(ListsContract.listsUri, LIST, "_id = 4"));
        assertEquals(Arrays.asList(2), ListPodcastDao.getPodcastIdsForList(resolver, 4));
    }

    @Test
    public void editingAListChangesAndRemovesItsFilters() {
        addPodcast(1, "Alpha", "http://feeds.test/a.xml");
        addPodcast(2, "Beta", "http://feeds.test/b.xml");
        // saved and date_period -1 are not filters, so the editor below shows only state, media
        // and the two podcasts.
        int mine = list("Mine", 1, 0, -1, -1, false, 1, 2);
        // Three existing lists plus Mine.
        openLists(4);
        // No episodes are seeded, so Mine shows only the empty-list message header.
        choose("Mine", "# " + activity.getString(R.string.empty_list_message));
        menu(R.id.menu_list_edit);
        openEditor();

        assertEquals("Edit list", field(R.id.create_list_title));
        assertEquals(Arrays.asList("Episode state: Only unplayed", "Media type: Only audio", "Podcasts: 2 podcasts",
                "Add filter"), chips());
        // Reopens the state filter; tapping options 0 and 1 turns it into "Only started", stored
        // as state 2.
        filter(1).performClick();
        options(0, 1);
        // Removing the media row moves Podcasts up to row 2, so the next click opens the podcasts
        // dialog.
        filter(2).findViewById(R.id.filter_remove).performClick();
        filter(2).performClick();
        options(0);
        assertEquals(Arrays.asList("Episode state: Only started", "Podcasts: 1 podcasts", "Add filter"), chips());
        v.findViewById(R.id.fab_done).performClick();

        // The removed media filter is stored as -1, and Mine keeps only podcast 2.
        assertEquals(Arrays.asList("Mine 2 -1 -1 -1 0 0 0"), rows(ListsContract.listsUri, LIST, "_id = " + mine));
        assertEquals(Arrays.asList(2), ListPodcastDao.getPodcastIdsForList(resolver, mine));
    }

    /** Also M7: the empty state's button starts the editor with no list count; My Lists then opens the new list. */
    @Test
    public void withNoListsTheEmptyStateOpensANewList() {
        // Deleting ids 1 to 3 leaves no lists, so My Lists falls back to its empty state.
        for (int id = 1; id <= 3; id++) MyListDao.deleteById(resolver, id);
        openLists(0);
        await("empty state", () -> content() instanceof EmptyStateFragment && content().getView() != null);
        view(R.id.empty_button).performClick();
        openEditor();

        // With no lists the proposed name is "List 1".
        assertEquals("List 1", field(R.id.create_list_name));
        v.findViewById(R.id.fab_done).performClick();
        // Saved with no filters: state 7, the others -1, from_all 1, auto_download 0.
        assertEquals(Arrays.asList("List 1 7 -1 -1 -1 0 1 0"), rows(ListsContract.listsUri, LIST, null));

        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.menu_drawer_lists, 0);
        // Reopened from the drawer, the new list must be the spinner's only and selected entry.
        await("the new list", () -> content() instanceof MyListFragment && content().getView() != null
                && spinner().getCount() == 1 && "List 1".equals(String.valueOf(spinner().getSelectedItem())));
    }
}
