/*
 * Marks the checked episodes of PodcastFragment played in the background, optionally deleting
 * their media, then ends selection mode and reports failures. onPreExecute shows a progress dialog
 * and destroys the episodes loader. markPlayed collects the checked episodes by position and
 * updates each one through the fragment. onPlayedDone restarts the loader and picks the toast. The
 * loader stays destroyed while the background work reads fragment.episodes by position.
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

/**
 * Expects exactly one Boolean parameter, whether to delete files. The dialog listeners always pass
 * one. Executing with no arguments would fail on deleteFiles[0].
 */
class MarkPodcastEpisodesPlayedTask extends AsyncTask<Boolean, Void, Integer> {
    final EpisodeSelectionMenuListener listener;
    final SparseBooleanArray checkedItems;
    final ContentResolver contentResolver;
    /**
     * Created in onPreExecute and dismissed in onPlayedDone.
     */
    ProgressDialog progressDialog;

    MarkPodcastEpisodesPlayedTask( EpisodeSelectionMenuListener listener, SparseBooleanArray checkedItems, ContentResolver contentResolver ) {
        super();
        this.listener = listener;
        this.checkedItems = checkedItems;
        this.contentResolver = contentResolver;
    }

    @Override
    protected Integer doInBackground( Boolean... deleteFiles ) {
        return markPlayed( deleteFiles );
    }

    @Override
    protected void onPostExecute( Integer errors ) {
        onPlayedDone( errors );
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog( listener.fragment.getActivity() );
        progressDialog.setTitle( listener.fragment.getString( R.string.processing ) );
        progressDialog.setMessage( listener.fragment.getString( R.string.marking_eps_played ) );
        progressDialog.show();
        // Destroyed after the dialog is shown, and re-created in onPlayedDone, so no loader
        // delivery arrives while the positions are used.
        listener.fragment.getLoaderManager().destroyLoader( PodcastFragment.PODCAST_EPISODES_LOADER );
    }

    protected Integer markPlayed( Boolean... deleteFiles ) {
        int errors = 0;
        ArrayList<Episode> selected = new ArrayList<>();
        // Walks from the last array index to the first and skips entries holding false; each key
        // is a position in fragment.episodes.
        for( int i = checkedItems.size() - 1; i >= 0; i-- ) {
            if( checkedItems.valueAt( i ) )
                selected.add( listener.fragment.episodes.get( checkedItems.keyAt( i ) ) );
        }
        ArrayList<Integer> toCancel = new ArrayList<>();
        for( Episode episode : selected ) {
            // Each failed update adds one error. When deletion was chosen, successful episodes
            // that are not downloaded are collected so their pending downloads can be cancelled.
            if( !listener.fragment.setEpisodePlayed( contentResolver, episode, true, deleteFiles[0] ) )
                errors++;
            else if( !episode.isSaved() && deleteFiles[0] )
                toCancel.add( episode.getId() );
        }
        // Sends one batched cancel request, and only when at least one id was collected.
        if( !toCancel.isEmpty() ) {
            Bundle extra = new Bundle();
            extra.putIntegerArrayList( "episodes", toCancel );
            // Example: deletion chosen, and unsaved episodes with ids 7, 9 and 12 all updated,
            // give a single CANCEL_BY_EPISODES request carrying those three ids in reverse
            // position order.
            AppController.getInstance().startDownloadService( "br.jm.podcasts.downloads.CANCEL_BY_EPISODES", extra );
        }
        return errors;
    }

    /**
     * Example: three entries all true, with one failure, give the formatted message with 1; three
     * failures give the not-deleted text; none give the success text.
     */
    protected void onPlayedDone( Integer errors ) {
        // Selection mode is ended and the dialog dismissed before the loader is started again.
        listener.fragment.endSelectionMode();
        progressDialog.dismiss();
        listener.fragment.getLoaderManager().initLoader( PodcastFragment.PODCAST_EPISODES_LOADER, null, listener.fragment );
        // Zero errors shows the success message. Errors equal to checkedItems.size(), the count of
        // all entries in the array, shows the none-deleted message. Any other count is formatted
        // into the message.
        if( errors == 0 )
            Toast.makeText( listener.fragment.getActivity(),
                    R.string.eps_marked_played, Toast.LENGTH_SHORT ).show();
        else if( errors == checkedItems.size() )
            Toast.makeText( listener.fragment.getActivity(),
                    R.string.eps_played_not_del, Toast.LENGTH_SHORT ).show();
        else
            Toast.makeText( listener.fragment.getActivity(),
                    listener.fragment.getString( R.string.eps_played_n_not_del, errors ),
                    Toast.LENGTH_SHORT ).show();
    }
}
