/*
 * Subscribes to the entries picked in the fragment's results list. doInBackground reads the feeds
 * already stored and inserts only new ones through the content resolver. onPostExecute then runs
 * on the UI thread: it shows a toast, resumes subscriptions, leaves selection mode and redraws the
 * results. Both steps reach the activity through listener.fragment, so the fragment must stay
 * attached while the task runs.
 */
package br.jm.podcasts.ui;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.PodcastEntry;

import java.util.ArrayList;

class AddPodcastsTask extends AsyncTask<Void, Void, Boolean> {

    final SubscribeMenuListener listener;
    final SparseBooleanArray selectedPositions;

    AddPodcastsTask(SubscribeMenuListener listener, SparseBooleanArray positions) {
        super();
        this.listener = listener;
        selectedPositions = positions;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return addSelected(params);
    }

    @Override
    protected void onPostExecute(Boolean b) {
        showResult(b);
    }

    protected Boolean addSelected(Void... params) {
        ContentResolver resolver = listener.fragment.getActivity().getContentResolver();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> serverIds = new ArrayList<>();
        // Stored feeds are loaded once, so each picked entry needs only a list lookup to be
        // checked.
        ArrayList<String> feedUrls = PodcastQueries.getPodcastFeeds(resolver);

        // Only keys whose value is true count as picked. Each key is a position in results. A
        // feed whose URL is already subscribed is skipped, so adding it again does nothing.
        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
            if (selectedPositions.valueAt(i)) {
                // The key is used as an index into results, so every selected position must hold a
                // PodcastEntry there.
                PodcastEntry entry = (PodcastEntry) listener.fragment.results.get(selectedPositions.keyAt(i));
                if (!feedUrls.contains(entry.getFeed())) {
                    names.add(entry.getTitle());
                    urls.add(entry.getFeed());
                    serverIds.add(entry.getServerId());
                }
            }
        }
        // For example, 3 picked entries with 1 already subscribed give a bulk insert of 2, exactly
        // 1 new entry gives a single insert, and 0 inserts nothing.
        if (names.size() > 1)
            PodcastQueries.bulkInsertLoadingPodcastsWithServerId(resolver, names, urls, serverIds);
        else if (names.size() == 1)
            PodcastQueries.insertLoadingPodcastWithServerId(resolver, names.get(0), urls.get(0), serverIds.get(0));
        // The result is always true, so showResult behaves the same whether or not anything was
        // inserted.
        return true;
    }

    protected void showResult(Boolean success) {
        // The toast appears even when every picked feed was already subscribed.
        Toast.makeText(listener.fragment.getActivity(), listener.fragment.getString(R.string.pods_will_added), Toast.LENGTH_LONG).show();
        AppController.getInstance().resumeSubscriptions();
        listener.fragment.endSelectionMode();
        listener.fragment.resultsAdapter.notifyDataSetChanged();
    }
}
