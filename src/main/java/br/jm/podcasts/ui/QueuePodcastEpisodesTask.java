/*
 * Queues the selected episodes of a PodcastFragment, reached through the
 * EpisodeSelectionMenuListener. onPreExecute shows a progress dialog and destroys the episodes
 * loader. queueEpisodes runs in the background and reads the fragment's episodes and podcast.
 * onQueueDone ends selection, dismisses the dialog, starts the loader again and shows a toast. The
 * fragment must stay attached until the task ends, since every step reaches it through the
 * listener.
 */
package br.jm.podcasts.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.data.QueueQueries;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.model.QueueItem;
import br.jm.podcasts.widget.SimpleWidgetProvider;

/**
 * Adds the checked episodes to the end of the play queue on a background thread. Any checked
 * episode marked played is reset to unplayed first.
 */
class QueuePodcastEpisodesTask extends AsyncTask<Void, Void, Void> {
    final EpisodeSelectionMenuListener listener;
    final ContentResolver contentResolver;
    /**
     * Positions in listener.fragment.episodes mapped to checked state.
     */
    final SparseBooleanArray checkedItems;
    /**
     * Created in onPreExecute, dismissed in onQueueDone.
     */
    ProgressDialog progressDialog;

    QueuePodcastEpisodesTask( EpisodeSelectionMenuListener listener, ContentResolver contentResolver, SparseBooleanArray checkedItems ) {
        super();
        this.listener = listener;
        this.contentResolver = contentResolver;
        this.checkedItems = checkedItems;
    }

    @Override
    protected Void doInBackground( Void... params ) {
        // The AsyncTask callbacks only forward to queueEpisodes and onQueueDone.
        return queueEpisodes( params );
    }

    @Override
    protected void onPostExecute( Void aVoid ) {
        onQueueDone( aVoid );
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog( listener.fragment.getActivity() );
        progressDialog.setTitle( listener.fragment.getString( R.string.processing ) );
        progressDialog.setMessage( listener.fragment.getString( R.string.adding_eps_queue ) );
        progressDialog.show();
        // Loader 1 stays destroyed while the queue is written and is started again in onQueueDone.
        listener.fragment.getLoaderManager().destroyLoader( PodcastFragment.PODCAST_EPISODES_LOADER );
    }

    /**
     * The params are unused. Each checked episode becomes a QueueItem with the fragment's podcast
     * id and title and the next order.
     */
    protected Void queueEpisodes( Void... params ) {
        // A result of -1 sends the first episode down the branch that skips the duplicate check
        // and notifies the widget.
        int order = QueueQueries.getLastQueueOrder( contentResolver );
        // Only the first checked episode takes the branch that looks at order -1.
        boolean first = true;
        // SparseBooleanArray keys run in ascending order, so queue order follows list position.
        for( int i = 0; i < checkedItems.size(); i++ ) {
            if( checkedItems.valueAt( i ) ) {
                // keyAt gives the list position, used directly as the index into episodes.
                Episode episode = listener.fragment.episodes.get( checkedItems.keyAt( i ) );
                // This reset happens even when the episode is already queued and so is not
                // inserted again.
                if( episode.isPlayed() )
                    EpisodeDao.setPlayed( contentResolver, episode.getId(), false );
                // first is cleared after that episode whichever branch ran.
                if( first ) {
                    // Skips an episode that already has a queue order.
                    if( order != -1 ) {
                        // A queue order of -1 means the episode is not in the queue yet.
                        if( QueueQueries.getQueueOrderByEpisode( contentResolver, episode.getId() ) == -1 ) {
                            QueueQueries.insertQueueEntry( contentResolver, new QueueItem(
                                    episode.getId(), listener.fragment.podcast.getId(),
                                    episode.getTitle(), listener.fragment.podcast.getTitle(),
                                    order + 1 ) );
                        }
                    }
                    else {
                        // With order -1, the first episode gets order 0 and the widget is sent a
                        // manual update broadcast. Later episodes still get the duplicate check.
                        QueueQueries.insertQueueEntry( contentResolver, new QueueItem(
                                episode.getId(), listener.fragment.podcast.getId(),
                                episode.getTitle(), listener.fragment.podcast.getTitle(),
                                order + 1 ) );
                        // The widget broadcast is sent only when the queue had no order before;
                        // later additions send none.
                        listener.fragment.getActivity().sendBroadcast(
                                new Intent( listener.fragment.getActivity(), SimpleWidgetProvider.class ).
                                        setAction( "br.jm.podcasts.ACTION_MANUAL_UPDATE" ) );
                    }
                    // With an empty queue (-1) and two checked episodes not yet queued, they get
                    // orders 0 and 1.
                    first = false;
                }
                else {
                    if( QueueQueries.getQueueOrderByEpisode( contentResolver, episode.getId() ) == -1 ) {
                        QueueQueries.insertQueueEntry( contentResolver, new QueueItem(
                                episode.getId(), listener.fragment.podcast.getId(),
                                episode.getTitle(), listener.fragment.podcast.getTitle(), order + 1 ) );
                    }
                }
                // Order advances for every checked episode, including skipped ones. With last
                // order 4 and the second of three episodes already queued, the others get 5 and 7.
                order++;
            }
        }
        return null;
    }

    protected void onQueueDone( Void aVoid ) {
        // Runs on the UI thread; the loader destroyed in onPreExecute is started again here with
        // the fragment as callbacks.
        listener.fragment.endSelectionMode();
        progressDialog.dismiss();
        listener.fragment.getLoaderManager().initLoader( PodcastFragment.PODCAST_EPISODES_LOADER, null, listener.fragment );
        Toast.makeText( listener.fragment.getActivity(),
                listener.fragment.getString( R.string.eps_added_queue ), Toast.LENGTH_SHORT ).show();
    }
}
