/*
 * Runs as an AsyncTask started with one Boolean. onPreExecute shows a wait dialog on the UI
 * thread. markPlayedInBackground does the database and file work off the UI thread.
 * onMarkPlayedDone dismisses the dialog and shows a toast. The AsyncTask overrides only forward to
 * these methods, and the podcast and activity are read from the PodcastFragment each time they are
 * needed.
 */
package br.jm.podcasts.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.free.R;
import br.jm.podcasts.util.PodcastFileCache;

/**
 * Marks every episode of the podcast played, in the background behind a progress dialog. A true
 * argument also deletes the podcast's files and clears the saved flags.
 */
class MarkAllEpisodesPlayedTask extends AsyncTask<Boolean, Void, Void> {

    final PodcastFragment parent;
    /**
     * Set in onPreExecute and dismissed in onMarkPlayedDone.
     */
    ProgressDialog progressDialog;

    MarkAllEpisodesPlayedTask(PodcastFragment parent) {
        this.parent = parent;
    }

    @Override
    protected Void doInBackground(Boolean... params) {
        return markPlayedInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onMarkPlayedDone(result);
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs on the UI thread before the background work, so the dialog exists when
        // onMarkPlayedDone dismisses it.
        progressDialog = new ProgressDialog(parent.getActivity());
        progressDialog.setMessage(parent.getString(R.string.please_wait));
        progressDialog.show();
    }

    /**
     * Reached through doInBackground, so it runs on the worker thread.
     */
    protected Void markPlayedInBackground(Boolean... params) {
        // parent.getActivity() is read on the worker thread, so the fragment must stay attached
        // until this call returns.
        EpisodeDao.setPlayedForPodcast(parent.getActivity().getContentResolver(),
                parent.podcast.getId(), true);
        // Needs exactly one argument; a null one would throw when unboxed.
        if (params[0]) {
            // The files are deleted before the saved flags are cleared.
            PodcastFileCache.clearDirectory(parent.podcast.getTitle());
            EpisodeDao.setSavedForPodcast(
                    parent.getActivity().getContentResolver(),
                    parent.podcast.getId(),
                    false
            );
        }
        return null;
    }

    protected void onMarkPlayedDone(Void result) {
        // A toast is shown after every run, because the DAO calls return no status that the task
        // checks.
        progressDialog.dismiss();
        Toast.makeText(parent.getActivity(),
                parent.getString(R.string.eps_marked_played),
                Toast.LENGTH_SHORT).show();
    }
}
