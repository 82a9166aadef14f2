/*
 * Deletes a podcast on a background thread. It drops both art images from the image cache, removes
 * its database records and clears its cached files. The caller shows the progress dialog, and
 * onDeletePodcastDone dismisses it. On success it cancels the podcast's downloads, shows a toast
 * and navigates up. On failure it shows a long error toast and resets the floating button to the
 * done icon.
 */
package br.jm.podcasts.ui;

import android.app.ProgressDialog;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.FloatingActionButton;
import android.widget.Toast;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.Podcast;
import br.jm.podcasts.util.PodcastFileCache;

class DeletePodcastTask extends AsyncTask<Void, Void, Boolean> {
    private MainActivity activity;
    private Podcast podcast;
    private ProgressDialog progressDialog;
    private FloatingActionButton fab;

    DeletePodcastTask( MainActivity activity, ProgressDialog progressDialog, FloatingActionButton fab,
                       Podcast podcast ) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.fab = fab;
        this.podcast = podcast;
    }

    @Override
    protected Boolean doInBackground( Void... params ) {
        return deletePodcast( params );
    }

    @Override
    protected void onPostExecute( Boolean result ) {
        onDeletePodcastDone( result );
    }

    protected Boolean deletePodcast( Void... params ) {
        Boolean result;
        try {
            // Cache entries are keyed by the absolute path of the full and the small art file, so
            // both must be evicted.
            AppController.getInstance().getImageCache().remove(
                    PodcastFileCache.getArtFile( podcast.getId() ).getAbsolutePath() );
            AppController.getInstance().getImageCache().remove(
                    PodcastFileCache.getSmallArtFile( podcast.getId() ).getAbsolutePath() );
            // If this throws, the two directory steps below are skipped, but the cache evictions
            // above have already happened.
            PodcastQueries.deletePodcast( activity.getContentResolver(), podcast.getId() );
            PodcastFileCache.deleteItemDir( podcast.getId() );
            PodcastFileCache.clearDirectory( podcast.getTitle() );
            result = true;
        }
        catch( RemoteException | OperationApplicationException e ) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    protected void onDeletePodcastDone( Boolean result ) {
        progressDialog.dismiss();
        // Both branches of deletePodcast set a value, so unboxing here gets true or false.
        if( result ) {
            Bundle extra = new Bundle();
            extra.putInt( "podcast", podcast.getId() );
            // Downloads for the podcast are cancelled only after the database delete has
            // succeeded.
            AppController.getInstance().startDownloadService( "br.jm.podcasts.downloads.CANCEL_BY_PODCAST", extra );
            Toast.makeText( activity, activity.getString( R.string.pod_deleted ), Toast.LENGTH_SHORT ).show();
            activity.navigateUp();
        }
        else {
            Toast.makeText( activity, activity.getString( R.string.error_cant_del_pod ), Toast.LENGTH_LONG ).show();
            fab.setImageResource( R.drawable.ic_done_white_24dp );
        }
    }
}
