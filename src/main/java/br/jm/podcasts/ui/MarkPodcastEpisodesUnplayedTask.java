/*
 * Background task that marks the checked episodes of PodcastFragment unplayed without deleting
 * anything. onPreExecute shows a progress dialog and destroys the episodes loader. markUnplayed
 * builds the episode list from the checked positions and calls setEpisodePlayed with false for
 * each one. onUnplayedDone ends selection mode, dismisses the dialog, restarts the loader and
 * shows a toast.
 */
package br.jm.podcasts.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import br.jm.podcasts.free.R;
import br.jm.podcasts.model.Episode;

import java.util.ArrayList;

/**
 * Marks the checked episodes unplayed on a background thread. Loader 1 is stopped until
 * onUnplayedDone.
 */
class MarkPodcastEpisodesUnplayedTask extends AsyncTask<Void, Void, Void> {
    final EpisodeSelectionMenuListener listener;
    final SparseBooleanArray checkedItems;
    final ContentResolver contentResolver;
    /**
     * Set only in onPreExecute, which AsyncTask runs on the UI thread before doInBackground.
     */
    ProgressDialog progressDialog;

    MarkPodcastEpisodesUnplayedTask( EpisodeSelectionMenuListener listener, SparseBooleanArray checkedItems, ContentResolver contentResolver ) {
        super();
        this.listener = listener;
        this.checkedItems = checkedItems;
        this.contentResolver = contentResolver;
    }

    @Override
    protected Void doInBackground( Void... params ) {
        return markUnplayed( params );
    }

    @Override
    protected void onPostExecute( Void aVoid ) {
        onUnplayedDone( aVoid );
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog( listener.fragment.getActivity() );
        progressDialog.setTitle( listener.fragment.getString( R.string.processing ) );
        progressDialog.setMessage( listener.fragment.getString( R.string.marking_eps_unplayed ) );
        progressDialog.show();
        // Destroyed before the background work, so no loader delivery arrives while episodes are
        // read by position.
        listener.fragment.getLoaderManager().destroyLoader( PodcastFragment.PODCAST_EPISODES_LOADER );
    }

    /**
     * Example: entries {2: true, 5: false, 8: true} give the episodes at positions 8 and then 2;
     * position 5 is skipped.
     */
    protected Void markUnplayed( Void... params ) {
        ArrayList<Episode> selected = new ArrayList<>();
        // Walks the array from the highest index down, so episodes are handled in reverse key
        // order. Entries holding false are skipped.
        for( int i = checkedItems.size() - 1; i >= 0; i-- ) {
            if( checkedItems.valueAt( i ) )
                selected.add( listener.fragment.episodes.get( checkedItems.keyAt( i ) ) );
        }
        for( Episode episode : selected )
            listener.fragment.setEpisodePlayed( contentResolver, episode, false, false );
        return null;
    }

    protected void onUnplayedDone( Void aVoid ) {
        // Runs on the UI thread from onPostExecute, after every update has been issued.
        listener.fragment.endSelectionMode();
        progressDialog.dismiss();
        // Started again only after endSelectionMode, so the loader resumes on the updated list.
        listener.fragment.getLoaderManager().initLoader( PodcastFragment.PODCAST_EPISODES_LOADER, null, listener.fragment );
        Toast.makeText( listener.fragment.getActivity(),
                listener.fragment.getString( R.string.eps_marked_unplayed ), Toast.LENGTH_SHORT ).show();
    }
}
