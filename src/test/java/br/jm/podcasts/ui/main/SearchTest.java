/*
 * Searches from MainActivity and follows the results into podcast screens, subscriptions and the
 * add-by-URL dialog. search() launches on an empty database, so the first screen is the empty
 * state. It then delivers an ACTION_SEARCH intent to the running activity through newIntent. Tests
 * that want results point PodcastApi.baseUrl at a backend holding the given number of podcasts
 * before the query; tests that want a failure send the query first. Page loads, suggestions and
 * subscriptions are checked only through await.
 */
package br.jm.podcasts.ui.main;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import br.jm.podcasts.data.PodcastsContract;
import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.EmptyStateFragment;
import br.jm.podcasts.ui.PodcastFragment;
import br.jm.podcasts.ui.PodcastListFragment;
import br.jm.podcasts.ui.SearchFragment;
import br.jm.podcasts.util.PodcastApi;
import br.jm.podcasts.util.SubscriptionService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends MainTestBase {

    private RecyclerView list() {
        return list(android.R.id.list);
    }

    /**
     * Resolves inside the current content fragment's view, so it serves the search results and,
     * after going back, the Podcasts grid.
     */
    private RecyclerView list(int id) {
        return (RecyclerView) content().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) content().getView().findViewById(id)).getText().toString();
    }

    /**
     * An empty database makes EmptyStateFragment the first screen; waiting for it means the
     * activity is running before newIntent delivers the query.
     */
    private void search(String query) {
        launch();
        await("first screen", () -> content() instanceof EmptyStateFragment);
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        await("search screen", () -> content() instanceof SearchFragment);
    }

    private int suggestions() {
        // Counts all rows of the recent-queries provider. The cursor is closed before returning
        // because await polls this many times.
        Cursor c = resolver.query(Uri.parse("content://br.jm.podcasts.data.SuggestionProvider/suggestions"),
                null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void resultsComeInPagesWithShowMoreAndATapOpensOne() throws Exception {
        PodcastApi.baseUrl = startBackend(12);
        search("show");

        // Twelve matches arrive as a first page of ten results plus a "show more" row at position
        // 10, 11 rows in all. Clicking that row loads the rest, giving 12 result rows and no more
        // row.
        await("first page", () -> list().getAdapter() != null && list().getAdapter().getItemCount() == 11);
        assertEquals(activity.getString(R.string.show_more_results), ((TextView) row(list(), 10)).getText().toString());
        // The query must also be recorded once as a recent suggestion.
        await("recent query", () -> suggestions() == 1);

        row(list(), 10).performClick();
        await("second page", () -> list().getAdapter().getItemCount() == 12);

        row(list(), 0).performClick();
        await("podcast screen", () -> content() instanceof PodcastFragment && content().getView() != null
                && text(R.id.podcast_title).equals("Fetched Cast"));
    }

    @Test
    public void aNewQueryShowsOnlyItsOwnResults() throws Exception {
        PodcastApi.baseUrl = startBackend(12);
        search("show");
        ((SearchFragment) content()).setQuery("show 1");
        ((SearchFragment) content()).setQuery("show 12");
        // The two queries were set back to back, and this passes only when the list holds exactly
        // the one "Show 12" result, so nothing from "show 1" may stay in the list.
        await("its own result", () -> list().getAdapter() != null && list().getAdapter().getItemCount() == 1
                && ((TextView) row(list(), 0).findViewById(R.id.item_podcast_title)).getText().toString().equals("Show 12"));
    }

    @Test
    public void aPageFetchStoppedWithTheAppCanBeFetchedOnReturn() throws Exception {
        PodcastApi.baseUrl = startBackend(12);
        search("show");
        await("first page", () -> list().getAdapter() != null && list().getAdapter().getItemCount() == 11);
        row(list(), 10).performClick();
        // Stopping and restarting the activity right after the "show more" click cuts into that
        // page fetch; clicking the row again must still load the second page.
        controller.pause().stop();
        controller.start().resume();
        row(list(), 10).performClick();
        await("second page", () -> list().getAdapter().getItemCount() == 12);
    }

    /** From the empty Podcasts screen: search, open a result, subscribe; back on Podcasts the list shows it. */
    @Test
    public void aPodcastSubscribedFromTheEmptyScreenIsListedThereOnBack() throws Exception {
        PodcastApi.baseUrl = startBackend(1);
        search("show");
        await("results", () -> list().getAdapter() != null && list().getAdapter().getItemCount() == 1);
        row(list(), 0).performClick();
        await("podcast screen", () -> content() instanceof PodcastFragment && content().getView() != null
                && text(R.id.podcast_title).equals("Fetched Cast"));
        content().getView().findViewById(R.id.fab_subscribe).performClick();
        // The test waits until the activity reports one podcast by id.
        await("subscribed", () -> activity.getPodcastsById().size() == 1);

        // The first back returns to the results and the second to the Podcasts screen, which must
        // now list the new subscription instead of the empty state.
        activity.onBackPressed();
        await("results again", () -> content() instanceof SearchFragment);
        activity.onBackPressed();
        await("the list", () -> content() instanceof PodcastListFragment && content().getView() != null
                && list(R.id.podcasts_list).getAdapter() != null && list(R.id.podcasts_list).getAdapter().getItemCount() == 1);
        assertEquals("Fetched Cast", ((TextView) row(list(R.id.podcasts_list), 0).findViewById(R.id.grid_item_title))
                .getText().toString());
    }

    @Test
    public void failureOffersRetryAndNothingFoundOffersAddByUrl() throws Exception {
        search("show");
        // No backend is set yet, so the search is expected to fail and the empty view's button
        // reads Try again.
        await("retry view", () -> text(R.id.empty_button).equals(activity.getString(R.string.try_again)));

        PodcastApi.baseUrl = startBackend(1);
        content().getView().findViewById(R.id.empty_button).performClick();
        await("results", () -> list().getAdapter() != null && list().getAdapter().getItemCount() == 1);

        // A query the backend has no match for gives an empty result whose button offers adding a
        // feed by URL, and the toolbar keeps the query as its title.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "nothing like it"));
        await("add by url", () -> text(R.id.empty_button).equals(activity.getString(R.string.add_by_url)));
        assertEquals("nothing like it", ((Toolbar) content().getView().findViewById(R.id.toolbar)).getTitle().toString());
        content().getView().findViewById(R.id.empty_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText field = (EditText) shadowOf(dialog).getView();
        EditorInfo keyboard = new EditorInfo();
        // The field's keyboard type is read by having it fill an EditorInfo, as an input method
        // would. Masking with TYPE_MASK_CLASS keeps only the class and drops variation flags.
        field.onCreateInputConnection(keyboard);
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
        field.setText(feed());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the OK button posted, so the VIEW intent has been started before it is
        // read.
        ShadowLooper.idleMainLooper();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The started ACTION_VIEW intent is handed back to the running activity, as the system
        // would route the feed URL, and must end on the fetched podcast's screen.
        controller.newIntent(view);
        await("podcast screen", () -> content() instanceof PodcastFragment && content().getView() != null
                && text(R.id.podcast_title).equals("Fetched Cast"));
    }

    @Test
    public void selectedResultsAreSubscribedAndLoad() throws Exception {
        PodcastApi.baseUrl = startBackend(3);
        search("show");
        await("results", () -> list().getAdapter() != null && list().getAdapter().getItemCount() == 3);

        // A long press starts selection with row 0 and a plain tap then adds row 2, so two
        // podcasts are subscribed and both are stored with loading = 1.
        row(list(), 0).performLongClick();
        row(list(), 2).performClick();
        ((Toolbar) content().getView().findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.cab_subscribe, 0);

        await("subscribed", () -> !((SearchFragment) content()).isInSelectionMode());
        assertEquals(2, count(PodcastsContract.podcastsUri, "loading = 1"));
        // Other services may have been started first, so the started-service queue is drained
        // until one targets SubscriptionService; reaching null means none was started.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        while (service != null && !String.valueOf(service.getComponent()).contains(SubscriptionService.class.getName()))
            service = shadowOf(activity.getApplication()).getNextStartedService();
        assertTrue(service != null);
    }
}
