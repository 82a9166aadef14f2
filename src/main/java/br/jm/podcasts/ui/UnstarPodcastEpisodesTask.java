/*
 * Runs on the main thread first, showing a progress dialog and stopping the episodes loader. The
 * checked episodes are then unstarred through the fragment on the worker thread. Back on the main
 * thread, the task ends selection mode, dismisses the dialog, starts the loader again and shows a
 * toast. The fragment's episodes list and the checked-item array are read from the worker thread,
 * so the checked positions must still index into episodes while the task runs.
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
 * Unstars the checked episodes on a background thread by calling setEpisodeStarred with false.
 * Loader 1 is stopped until onUnstarDone.
 */
class UnstarPodcastEpisodesTask extends AsyncTask<Void, Void, Void> {
    final EpisodeSelectionMenuListener listener;
    final SparseBooleanArray checkedItems;
    final ContentResolver contentResolver;
    /**
     * Created in onPreExecute and dismissed in onUnstarDone; both run on the main thread.
     */
    ProgressDialog progressDialog;

    UnstarPodcastEpisodesTask( EpisodeSelectionMenuListener listener, SparseBooleanArray checkedItems, ContentResolver contentResolver ) {
        super();
        this.listener = listener;
        this.checkedItems = checkedItems;
        this.contentResolver = contentResolver;
    }

    @Override
    protected Void doInBackground( Void... params ) {
        return unstarEpisodes( params );
    }

    @Override
    protected void onPostExecute( Void aVoid ) {
        onUnstarDone( aVoid );
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog( listener.fragment.getActivity() );
        progressDialog.setTitle( listener.fragment.getString( R.string.processing ) );
        progressDialog.setMessage( listener.fragment.getString( R.string.unstarring_eps ) );
        progressDialog.show();
        // With the loader destroyed, the background writes don't reload the list halfway through;
        // onUnstarDone brings it back.
        listener.fragment.getLoaderManager().destroyLoader( PodcastFragment.PODCAST_EPISODES_LOADER );
    }

    protected Void unstarEpisodes( Void... params ) {
        // All episodes are gathered before any write, so every position is resolved against the
        // list as it stood at the start.
        ArrayList<Episode> selected = new ArrayList<>();
        // Reverse key order. Entries holding false are skipped, so only rows still checked are
        // unstarred.
        for( int i = checkedItems.size() - 1; i >= 0; i-- ) {
            if( checkedItems.valueAt( i ) )
                selected.add( listener.fragment.episodes.get( checkedItems.keyAt( i ) ) );
        }
        // Runs off the main thread, so the ContentResolver work in setEpisodeStarred doesn't block
        // the UI.
        for( Episode episode : selected )
            listener.fragment.setEpisodeStarred( contentResolver, episode, false );
        return null;
    }

    /**
     * Ends selection mode before the loader is started again, then dismisses the dialog shown
     * in onPreExecute.
     */
    protected void onUnstarDone( Void aVoid ) {
        listener.fragment.endSelectionMode();
        progressDialog.dismiss();
        // The loader was destroyed, so initLoader creates a new one, and the list loads fresh with
        // the new starred state.
        listener.fragment.getLoaderManager().initLoader( PodcastFragment.PODCAST_EPISODES_LOADER, null, listener.fragment );
        Toast.makeText( listener.fragment.getActivity(),
                listener.fragment.getString( R.string.eps_unstarred ), Toast.LENGTH_SHORT ).show();
    }
}
