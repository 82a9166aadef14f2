/*
 * Dispatches the actions of the episode selection menu. Each action reads the selected positions
 * and the content resolver once, then hands them to a background task or to a dialog whose buttons
 * start the work. Played asks whether media files should be deleted too and runs one
 * MarkPlayedTask with that answer. Save queues downloads either directly or after asking,
 * depending on the network and the "downloading" preference. Unknown item ids are reported as not
 * handled.
 */
package br.jm.podcasts.ui;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.widget.Toast;

import br.jm.podcasts.free.R;
import br.jm.podcasts.util.NetworkUtils;

class EpisodeMenuItemListener implements Toolbar.OnMenuItemClickListener {
    final MyListFragment fragment;

    EpisodeMenuItemListener(MyListFragment fragment){
        this.fragment = fragment;
    }

    public boolean onMenuItemClick(MenuItem menuItem){
        boolean handled = true;
        // Read once here and passed on unchanged to whichever task or dialog listener the item
        // starts.
        SparseBooleanArray selection = fragment.getSelectedPositions();
        ContentResolver resolver = fragment.getActivity().getContentResolver();
        switch(menuItem.getItemId()){
            case R.id.cab_podcast_queue:
                (new QueueEpisodesTask(this, resolver, selection)).execute(new Void[0]);
                break;

            case R.id.cab_podcast_unplayed:
                (new MarkUnplayedTask(this, selection, resolver)).execute(new Void[0]);
                break;

            case R.id.cab_podcast_unstar:
                (new UnstarEpisodesTask(this, selection, resolver)).execute(new Void[0]);
                break;

            case R.id.cab_podcast_star:
                (new StarMyListEpisodesTask(this, selection, resolver)).execute(new Void[0]);
                break;

            case R.id.cab_podcast_unsave:
                (new DeleteEpisodesTask(this, selection, resolver)).execute(new Void[0]);
                break;

            // Loader 2 is destroyed before downloads are queued and is started again at the end of
            // this case, whichever branch ran.
            case R.id.cab_podcast_save:
                fragment.getLoaderManager().destroyLoader(2);
                if(NetworkUtils.isNetworkAvailable(fragment.getActivity(), false)){
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment
                            .getActivity());
                    // With "downloading" already true, the selection is queued with true at once;
                    // otherwise the user picks between two dialog listeners, which pass true or
                    // false to the same queue call.
                    if(prefs.getBoolean("downloading", false)){
                        fragment.queueSelectedDownloads(true, selection, resolver);
                    } else {
                        new AlertDialog.Builder(fragment.getActivity())
                                .setTitle(fragment.getString(R.string.save)).setMessage(
                                        fragment.getString(R.string.ep_added_download)).
                                        setNegativeButton(fragment.getString(R.string.no), new
                                                SkipSaveDialogListener(this, selection, resolver))
                                .setPositiveButton(fragment.getString(R.string.yes), new
                                        SaveFilesDialogListener(this, selection, resolver)).show();
                    }
                } else {
                    // Without a network, the episodes are queued with false and a toast says they
                    // were added to the download queue.
                    fragment.queueSelectedDownloads(false, selection, resolver);
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string
                            .episodes_added_down_queue),
                            Toast.LENGTH_SHORT).show();
                }
                // AlertDialog.show returns at once, so the loader restarts before the user answers
                // the dialog above.
                fragment.getLoaderManager().initLoader(2, null, fragment);
                break;

            case R.id.cab_podcast_played:
                // One task serves all three buttons: yes runs it with true, no runs it with false,
                // and cancel closes the dialog without running it.
                MarkPlayedTask task = new MarkPlayedTask(this, selection, resolver);
                (new AlertDialog.Builder(fragment.getActivity()))
                        .setTitle(fragment.getString(R.string.media_files))
                        .setMessage(fragment.getString(R.string.also_delete)).setPositiveButton(
                        fragment.getString(R.string.yes), new DeleteFilesDialogListener(this, task))
                        .setNegativeButton(fragment.getString(R.string.no), new KeepFilesDialogListener(this, task))
                        .setNeutralButton(fragment.getString(R.string.cancel), null).show();
                break;

            default:
                // Returning false tells the toolbar that the item was not handled here.
                handled = false;
                break;
        }
        return handled;
    }
}
