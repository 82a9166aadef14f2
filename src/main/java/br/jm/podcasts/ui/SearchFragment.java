/*
 * Searches podcasts for a query and shows the results page by page in a RecyclerView, with a
 * footer row that asks for more. SearchPageTask fetches pages in the background and hands back
 * results, loading, endReached and pagesLoaded, which SearchResultsAdapter reads when drawing.
 * Long-pressing a result enters a selection mode whose action bar subscribes to the chosen
 * podcasts. Query, scroll position and page count are saved across recreation, and the earlier
 * pages are fetched again from them.
 */
package br.jm.podcasts.ui;

import android.content.SearchRecentSuggestionsProvider;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.jm.podcasts.free.R;
import br.jm.podcasts.model.PodcastEntry;

import java.util.ArrayList;

public class SearchFragment extends SelectableListFragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    SearchResultsAdapter resultsAdapter;
    /**
     * Null after a failed fetch with nothing shown, which updateResultsView shows as a connection
     * error; an empty list means the search found nothing.
     */
    ArrayList results;

    View emptyView;
    String query;
    private int scrollPosition;
    /**
     * Page count set by SearchPageTask while it fetches; used to fetch the same pages again after
     * recreation.
     */
    int pagesLoaded;
    /**
     * True from the start of a fetch until its results arrive; meanwhile the footer shows loading
     * text and loadNextPage ignores taps.
     */
    boolean loading;
    /**
     * Copied from the task with each delivered batch; while true the footer row is dropped.
     */
    boolean endReached;

    /**
     * The fetch in progress, or null once its results have been delivered.
     */
    SearchPageTask searchTask;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("query", query);
        outState.putInt("position", scrollPosition);
        outState.putInt("pagesLoaded", pagesLoaded);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loading = false;

        if (savedInstanceState != null) {
            query = savedInstanceState.getString("query");
            // Defaults to 1 when absent, so a single page is fetched again.
            pagesLoaded = savedInstanceState.getInt("pagesLoaded", 1);

            scrollPosition = savedInstanceState.getInt("position", 0);

        } else {
            query = getArguments().getString("query");
            pagesLoaded = 0;
            scrollPosition = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_searchable, container, false);

        if (query == null) {
            if (savedInstanceState != null) {
                query = savedInstanceState.getString("query");
            } else {
                query = getArguments().getString("query");
            }
        }

        setToolbarTitleText(v, query);

        if (isInSelectionMode()) {
            startSelectionModeWithBack(R.menu.subscribe_cab,
                    new SubscribeMenuListener(this),
                    -1,
                    new SearchChangeListener(this)
            );
        }

        emptyView = v.findViewById(R.id.search_empty);
        recyclerView = (RecyclerView) v.findViewById(android.R.id.list);
        // When results survive with the fragment instance, the new view shows them at once,
        // without opening the first result.
        if (results != null)
            updateResultsView(v, false);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs recyclerView from onCreateView, which runs before this.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // A null adapter means this instance has no results yet; otherwise the view was rebuilt
        // around results it kept.
        if (resultsAdapter == null) {
            results = new ArrayList<>();
            resultsAdapter = new SearchResultsAdapter(this);

            loading = true;
            // Fetches every page loaded before: pagesLoaded 3 fetches pages 0 to 2, while 0 or 1
            // fetch page 0 only.
            startSearch(true, 0, Math.max(0, pagesLoaded - 1));

        } else {
            updateResultsView(getView(), false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity) getActivity()).setSearchFragment(this);
        // A fetch cancelled in onStop is taken up again: the first page is fetched anew, and a
        // later page on the next tap of the footer.
        if (searchTask != null && searchTask.isCancelled()) {
            searchTask = null;
            loading = false;
            if (results.isEmpty())
                resetSearch();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null) {
            // Kept so updateResultsView can scroll back to the first visible row when the view
            // returns.
            scrollPosition = layoutManager.findFirstVisibleItemPosition();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) getActivity()).clearSearchFragment();
        // A cancelled AsyncTask skips onPostExecute, so results never arrive after stop; onStart
        // takes the fetch up again.
        if (searchTask != null) searchTask.cancel(true);
        if (recyclerView != null) {
            scrollPosition = layoutManager.findFirstVisibleItemPosition();
        }
    }

    @Override
    protected void onToolbarCreated(Toolbar mToolbar) {
    }

    @Override
    protected void onMenuItemSelected(MenuItem menuItem) {
    }

    void openResult(int position) {
        Bundle data = new Bundle();
        data.putString("feed", ((PodcastEntry) results.get(position)).getFeed());
        data.putString("serverId", ((PodcastEntry) results.get(position)).getServerId());
        ((MainActivity) getActivity()).showFeedFragment(data);
    }

    public void setQuery(String newQuery) {
        // query must be non-null here; an unchanged query keeps the current results.
        if (!query.equals(newQuery)) {
            query = newQuery;
            setToolbarTitleText(getView(), query);
            resetSearch();
        }
    }

    final void resetSearch() {
        // The footer shows loading and loadNextPage stays idle until the new first page arrives.
        loading = true;
        if (resultsAdapter != null)
            recyclerView.setAdapter(null);
        if (getView() != null)
            getView().findViewById(R.id.search_pbar).setVisibility(View.VISIBLE);
        scrollPosition = 0;
        // A fresh list and adapter; the RecyclerView gets this adapter in updateResultsView once
        // results exist.
        results = new ArrayList<>();
        resultsAdapter = new SearchResultsAdapter(this);
        recyclerView.setAdapter(null);
        // The earlier query's fetch is dropped, so its results never join these.
        if (searchTask != null) searchTask.cancel(true);
        startSearch(true, 0, 0);
    }


    private void startSearch(boolean saveQuery, int firstPage, int lastPage) {
        // Only fetches that start at page 0 pass true, so next-page fetches do not save the query
        // again.
        if (saveQuery) {
            SearchRecentSuggestions suggestions =
                    new SearchRecentSuggestions(getActivity(),
                            "br.jm.podcasts.data.SuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
            suggestions.saveRecentQuery(query, null);
        }
        searchTask = new SearchPageTask(this, firstPage, lastPage);
        searchTask.execute();
    }

    void updateResultsView(View v, boolean openTopFirst) {
        // Null results show a connection error with a retry button, an empty list shows a
        // no-results message with an add-by-URL button, and anything else shows the list.
        if ((results == null) || (results.isEmpty())) {
            TextView emptyButton = (TextView) emptyView.findViewById(R.id.empty_button);
            if (results == null) {
                ((TextView) emptyView.findViewById(R.id.empty_title)).setText(getString(R.string.nothing_found));
                ((TextView) emptyView.findViewById(R.id.empty_message)).setText(getString(R.string.err_pods_conn));

                emptyButton.setText(getString(R.string.try_again));
                emptyButton.setOnClickListener(new RetryClickListener(this));
            } else {
                ((TextView) emptyView.findViewById(R.id.empty_title)).setText(getString(R.string.nothing_found));
                ((TextView) emptyView.findViewById(R.id.empty_message)).setText(getString(R.string.no_results_message));
                emptyButton.setText(getString(R.string.add_by_url));
                emptyButton.setOnClickListener(new AddUrlClickListener(this));
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Attaches the adapter only when resetSearch has left the list without one.
            if (recyclerView.getAdapter() == null)
                recyclerView.setAdapter(resultsAdapter);

            if (scrollPosition > 0) {
                layoutManager.scrollToPosition(scrollPosition);
            }
            // openTopFirst is true when the fetch began at page 0; in a two-pane layout with no
            // right-hand fragment, the first result is opened in a post that runs after this
            // update.
            if (openTopFirst) {
                MainActivity activity = (MainActivity) getActivity();
                if ((activity != null) && activity.isTwoPane() && !activity.isRightFragAttached()) {
                    new Handler().post(new OpenFirstResultRunnable(this));
                }
            }
            emptyView.setVisibility(View.INVISIBLE);
        }
        // The progress bar is hidden in every case.
        v.findViewById(R.id.search_pbar).setVisibility(View.INVISIBLE);
    }


    public void loadNextPage() {
        if (!loading) {
            loading = true;
            // Redraws the footer, which sits at index results.size(), so it shows the loading
            // text.
            resultsAdapter.notifyItemChanged(results.size());
            // Takes ten results per page: 20 results give page 1, so page 2 is fetched, and 25
            // results also give page 1.
            int page = results.size() / 10 - 1;
            startSearch(false, page + 1, page + 1);
        }
    }
}
