package br.jm.podcasts.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import br.jm.podcasts.free.R;
import br.jm.podcasts.util.PodcastApi;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Fetches pages firstPage to lastPage inclusive in the background and hands them to the fragment
 * on the main thread.
 */
class SearchPageTask extends AsyncTask<Void, Void, ArrayList> {

    final SearchFragment fragment;
    private int firstPage;
    private int lastPage;
    private boolean endReached;

    SearchPageTask(SearchFragment fragment, int firstPage, int lastPage) {
        this.fragment = fragment;
        this.firstPage = firstPage;
        this.lastPage = lastPage;
    }

    protected ArrayList fetchPages(Void... params) {
        ArrayList results;
        try {
            // Reset to firstPage, then raised once per page. Pages 0–2 leave 3; a failure leaves
            // the count of pages finished.
            fragment.pagesLoaded = firstPage;
            results = new ArrayList<>();
            for (int i = firstPage; i <= lastPage; i++) {
                // Each call appends into results; endReached reflects the last page fetched and
                // reaches the fragment with the results, on the main thread, as the adapter reads it.
                endReached = PodcastApi.searchPodcasts(results, fragment.query, i);
                fragment.pagesLoaded++;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Any IO or JSON failure discards every page of this run.
            results = null;
        }

        return results;
    }

    protected void deliverResults(ArrayList results) {

        fragment.loading = false;
        if (results != null) {
            fragment.endReached = endReached;
            fragment.results.addAll(results);
            fragment.resultsAdapter.notifyDataSetChanged();
        } else {
            // A failure with results already shown keeps them and shows a toast; only the footer
            // is drawn again, offering more results.
            if (!fragment.results.isEmpty()) {
                fragment.resultsAdapter.notifyItemChanged(fragment.results.size());
                Toast.makeText(fragment.getActivity(), R.string.err_searching, Toast.LENGTH_SHORT).show();
                return;
            } else {
                // A failure with nothing shown makes results null, which brings up the retry view.
                fragment.results = null;
            }
        }
        View v = fragment.getView();
        if (v != null)
            fragment.updateResultsView(v, firstPage == 0);
        fragment.searchTask = null;
    }

    @Override
    protected ArrayList doInBackground(Void[] params) {
        return fetchPages(params);
    }

    @Override
    protected void onPostExecute(ArrayList results) {
        deliverResults(results);
    }

}
