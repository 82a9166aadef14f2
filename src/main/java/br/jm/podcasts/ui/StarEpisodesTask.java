/*
 * Follows the same flow as DeleteDownloadsTask. onPreExecute shows a progress dialog, the
 * background step collects the checked positions from fragment.episodes and stars each one, and
 * onStarDone ends selection mode, closes the dialog and restarts the loader with the fragment as
 * callbacks. No failures are counted, so the eps_starred toast is always shown.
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
 * Stars the checked episodes on a background thread by calling setEpisodeStarred with true. Loader
 * 1 is stopped until onStarDone.
 */
class StarEpisodesTask extends AsyncTask<Void, Void, Void> {
    final EpisodeSelectionMenuListener listener;
    final SparseBooleanArray checkedItems;
    final ContentResolver contentResolver;
    /**
     * Assigned in onPreExecute, which AsyncTask runs before the background step, so onStarDone can
     * dismiss it.
     */
    ProgressDialog progressDialog;

    StarEpisodesTask( EpisodeSelectionMenuListener listener, SparseBooleanArray checkedItems, ContentResolver contentResolver ) {
        super();
        this.listener = listener;
        this.checkedItems = checkedItems;
        this.contentResolver = contentResolver;
    }

    @Override
    protected Void doInBackground( Void... params ) {
        return starEpisodes( params );
    }

    @Override
    protected void onPostExecute( Void aVoid ) {
        onStarDone( aVoid );
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog( listener.fragment.getActivity() );
        progressDialog.setTitle( listener.fragment.getString( R.string.processing ) );
        progressDialog.setMessage( listener.fragment.getString( R.string.starring_eps ) );
        progressDialog.show();
        listener.fragment.getLoaderManager().destroyLoader( PodcastFragment.PODCAST_EPISODES_LOADER );
    }

    protected Void starEpisodes( Void... params ) {
        ArrayList<Episode> selected = new ArrayList<>();
        // Walks from the last index down and keeps only entries whose value is true, because
        // unchecked positions may remain in the array with value false.
        for( int i = checkedItems.size() - 1; i >= 0; i-- ) {
            if( checkedItems.valueAt( i ) )
                selected.add( listener.fragment.episodes.get( checkedItems.keyAt( i ) ) );
        }
        // Each selected episode is set to starred whatever its current state, and the result of
        // setEpisodeStarred is not checked.
        for( Episode episode : selected )
            listener.fragment.setEpisodeStarred( contentResolver, episode, true );
        return null;
    }

    protected void onStarDone( Void aVoid ) {
        listener.fragment.endSelectionMode();
        progressDialog.dismiss();
        // Recreates the loader destroyed in onPreExecute so the list shows the new starred state.
        listener.fragment.getLoaderManager().initLoader( PodcastFragment.PODCAST_EPISODES_LOADER, null, listener.fragment );
        Toast.makeText( listener.fragment.getActivity(),
                listener.fragment.getString( R.string.eps_starred ), Toast.LENGTH_SHORT ).show();
    }
}
