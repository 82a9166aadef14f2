/*
 * Has the same three steps as MarkAllEpisodesPlayedTask, but takes no parameter. It shows a wait
 * dialog, makes one setPlayedForPodcast call with false off the UI thread, then dismisses the
 * dialog and shows a toast.
 */
package br.jm.podcasts.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.free.R;

/**
 * Marks every episode of the podcast unplayed, in the background behind a progress dialog, then
 * shows a toast. It leaves saved files and flags alone.
 */
class MarkAllEpisodesUnplayedTask extends AsyncTask<Void, Void, Void> {

    final PodcastFragment parent;
    /**
     * Set in onPreExecute and dismissed in onMarkUnplayedDone.
     */
    ProgressDialog progressDialog;

    MarkAllEpisodesUnplayedTask(PodcastFragment parent) {
        this.parent = parent;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return markUnplayedInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onMarkUnplayedDone(result);
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before the background work, so onMarkUnplayedDone always has a
        // dialog to dismiss.
        progressDialog = new ProgressDialog(parent.getActivity());
        progressDialog.setMessage(parent.getString(R.string.please_wait));
        progressDialog.show();
    }

    protected Void markUnplayedInBackground(Void... params) {
        // One DAO call updates every episode of the podcast id; parent.podcast must be non-null
        // and the fragment attached while it runs.
        EpisodeDao.setPlayedForPodcast(parent.getActivity().getContentResolver(),
                parent.podcast.getId(), false);
        return null;
    }

    protected void onMarkUnplayedDone(Void result) {
        // Runs from onPostExecute on the UI thread, which AsyncTask skips if the task was
        // cancelled, leaving the dialog open.
        progressDialog.dismiss();
        Toast.makeText(parent.getActivity(),
                parent.getString(R.string.eps_marked_unplayed),
                Toast.LENGTH_SHORT).show();
    }
}
