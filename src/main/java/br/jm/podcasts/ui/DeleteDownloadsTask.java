/*
 * Removes the downloaded files of the checked episodes on a background thread and counts the
 * removals that fail. onPreExecute shows a progress dialog and destroys the episodes loader.
 * deleteDownloads then removes each checked episode's download and asks the download service to
 * cancel the ones that are not saved. onDeleteDone ends selection mode, closes the dialog, starts
 * the loader again and reports the error count in a toast.
 */
package br.jm.podcasts.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import br.jm.podcasts.AppController;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.Episode;

import java.util.ArrayList;

class DeleteDownloadsTask extends AsyncTask<Void, Void, Integer> {
    final EpisodeSelectionMenuListener listener;
    final SparseBooleanArray checkedItems;
    final ContentResolver contentResolver;
    /**
     * Created in onPreExecute, which AsyncTask runs before doInBackground, so onDeleteDone can
     * dismiss it.
     */
    ProgressDialog progressDialog;

    DeleteDownloadsTask( EpisodeSelectionMenuListener listener, SparseBooleanArray checkedItems, ContentResolver contentResolver ) {
        super();
        this.listener = listener;
        this.checkedItems = checkedItems;
        this.contentResolver = contentResolver;
    }

    @Override
    protected Integer doInBackground( Void... params ) {
        return deleteDownloads( params );
    }

    @Override
    protected void onPostExecute( Integer errors ) {
        onDeleteDone( errors );
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog( listener.fragment.getActivity() );
        progressDialog.setTitle( listener.fragment.getString( R.string.processing ) );
        progressDialog.setMessage( listener.fragment.getString( R.string.deleting_eps ) );
        progressDialog.show();
        listener.fragment.getLoaderManager().destroyLoader( PodcastFragment.PODCAST_EPISODES_LOADER );
    }

    protected Integer deleteDownloads( Void... params ) {
        int errors = 0;
        ArrayList<Episode> selected = new ArrayList<>();
        // Keys are positions in fragment.episodes, and unchecked positions can stay in the array
        // with value false, so only true entries are kept. Example: {2:true, 5:false, 7:true}
        // selects the episodes at 7 and then 2.
        for( int i = checkedItems.size() - 1; i >= 0; i-- ) {
            if( checkedItems.valueAt( i ) )
                selected.add( listener.fragment.episodes.get( checkedItems.keyAt( i ) ) );
        }
        ArrayList<Integer> toCancel = new ArrayList<>();
        for( Episode episode : selected ) {
            // A failed removal only adds to the error count. A successful one queues the episode
            // id for cancelling when isSaved() is false.
            if( !listener.fragment.removeDownload( contentResolver, episode ) )
                errors++;
            else if( !episode.isSaved() )
                toCancel.add( episode.getId() );
        }
        // The cancel request goes to the download service only when at least one id was queued,
        // and all ids travel in one bundle under "episodes".
        if( !toCancel.isEmpty() ) {
            Bundle extra = new Bundle();
            extra.putIntegerArrayList( "episodes", toCancel );
            AppController.getInstance().startDownloadService( "br.jm.podcasts.downloads.CANCEL_BY_EPISODES", extra );
        }
        return errors;
    }

    protected void onDeleteDone( Integer errors ) {
        listener.fragment.endSelectionMode();
        progressDialog.dismiss();
        // Recreates the loader destroyed in onPreExecute, with the fragment as callbacks, so the
        // list reloads after the changes.
        listener.fragment.getLoaderManager().initLoader( PodcastFragment.PODCAST_EPISODES_LOADER, null, listener.fragment );
        // Example: 0 errors shows files_deleted, while 2 errors formats n_file_not_del with 2.
        if( errors == 0 )
            Toast.makeText( listener.fragment.getActivity(),
                    listener.fragment.getString( R.string.files_deleted ), Toast.LENGTH_SHORT ).show();
        else
            Toast.makeText( listener.fragment.getActivity(),
                    listener.fragment.getString( R.string.n_file_not_del, errors ), Toast.LENGTH_SHORT ).show();
    }
}
