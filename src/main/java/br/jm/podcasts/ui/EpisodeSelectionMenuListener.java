/*
 * Dispatches the contextual toolbar actions of PodcastFragment's selection mode. Save is handled
 * inline. Unsave, star, unstar, unplayed and queue each start a background task built with this
 * listener, the checked positions and a content resolver. Played first asks whether to delete
 * media, and the dialog's buttons start its task. The tasks reach the fragment through this
 * listener's fragment field.
 */
package br.jm.podcasts.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.MenuItem;

import br.jm.podcasts.free.R;

/**
 * Handles the contextual toolbar actions for the episode list. Every action reads the fragment's
 * checked rows when the item is clicked.
 */
class EpisodeSelectionMenuListener implements Toolbar.OnMenuItemClickListener
{
    final PodcastFragment fragment;

    EpisodeSelectionMenuListener( PodcastFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick( MenuItem item ) {
        boolean result = true;
        // Read before the switch, so every action works on the selection as it was at the moment
        // of the click.
        SparseBooleanArray checked = fragment.getSelectedPositions();
        // getActivity is called for every item, even unhandled ones, so the fragment must be
        // attached whenever the menu is clicked.
        ContentResolver resolver = fragment.getActivity().getContentResolver();
        switch( item.getItemId() ) {
            case R.id.cab_podcast_save:
                // Save runs on the UI thread. Loader 1 is destroyed before the downloads are
                // confirmed and started again afterwards, which matches what the background tasks
                // do in onPreExecute and their done methods.
                fragment.getLoaderManager().destroyLoader( PodcastFragment.PODCAST_EPISODES_LOADER );
                // Runs between the destroy and init calls, while no loader is delivering data.
                fragment.confirmSelectedDownloads( checked, resolver );
                fragment.getLoaderManager().initLoader( PodcastFragment.PODCAST_EPISODES_LOADER, null, fragment );
                break;
            case R.id.cab_podcast_unsave:
                // The raw AsyncTask variable lets one local hold every task type; each is executed
                // with an empty Void array as its parameters.
                AsyncTask task = new DeleteDownloadsTask( this, checked, resolver );
                task.execute( new Void[0] );
                break;
            case R.id.cab_podcast_star:
                task = new StarEpisodesTask( this, checked, resolver );
                task.execute( new Void[0] );
                break;
            case R.id.cab_podcast_unstar:
                task = new UnstarPodcastEpisodesTask( this, checked, resolver );
                task.execute( new Void[0] );
                break;
            case R.id.cab_podcast_unplayed:
                task = new MarkPodcastEpisodesUnplayedTask( this, checked, resolver );
                task.execute( new Void[0] );
                break;
            case R.id.cab_podcast_played:
                // This task is not started here. The dialog's Yes or No button starts it with true
                // or false for deleting files. Cancel has no listener, so the task never runs.
                task = new MarkPodcastEpisodesPlayedTask( this, checked, resolver );
                // The dialog uses the fragment's activity, so it is tied to the screen that owns
                // the selection.
                AlertDialog.Builder builder = new AlertDialog.Builder( fragment.getActivity() );
                builder.setTitle( fragment.getString( R.string.media_files ) ).
                        setMessage( fragment.getString( R.string.also_delete ) ).
                        setPositiveButton( fragment.getString( R.string.yes ), new DeleteClickListener( this, task ) ).
                        setNegativeButton( fragment.getString( R.string.no ), new NoDeleteClickListener( this, task ) ).
                        setNeutralButton( fragment.getString( R.string.cancel ), null ).show();
                break;
            case R.id.cab_podcast_queue:
                // QueuePodcastEpisodesTask takes the resolver before the checked array, which is
                // the reverse of the other tasks.
                task = new QueuePodcastEpisodesTask( this, resolver, checked );
                task.execute( new Void[0] );
                break;
            // Returning false marks the item as not handled by this listener.
            default:
                result = false;
        }
        return result;
    }
}
