/*
 * Appends the selected episodes to the end of the playback queue in a background step while a
 * progress dialog is shown. onPreExecute shows the dialog, takes the podcast map for queue titles
 * and stops loader 2. queueSelected reads the last queue order and walks the selection in
 * ascending key order, inserting episodes that are not yet queued. finishQueue ends the selection,
 * restarts the loader and shows a toast. An episode's podcast id must be a key of podcastMap
 * whenever that episode is inserted.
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
import br.jm.podcasts.model.Podcast;
import br.jm.podcasts.model.QueueItem;
import br.jm.podcasts.widget.SimpleWidgetProvider;

import java.util.HashMap;

class QueueEpisodesTask extends AsyncTask {
    final EpisodeMenuItemListener menuListener;
    /**
     * Podcasts keyed by Integer id; their titles are stored in each new queue item.
     */
    public HashMap podcastMap;
    ProgressDialog progressDialog;
    final ContentResolver resolver;
    final SparseBooleanArray selection;

    QueueEpisodesTask(EpisodeMenuItemListener menuListener, ContentResolver resolver, SparseBooleanArray
            selection){
        this.menuListener = menuListener;
        this.resolver = resolver;
        this.selection = selection;
    }

    protected Object doInBackground(Object[] params){
        return queueSelected((Void[]) params);
    }

    protected void onPostExecute(Object result){
        finishQueue((Void) result);
    }

    protected void onPreExecute(){
        progressDialog = new ProgressDialog(menuListener.fragment.getActivity());
        progressDialog.setTitle(menuListener.fragment.getString(R.string.processing));
        progressDialog.setMessage(menuListener.fragment.getString(R.string.adding_eps_queue));
        progressDialog.show();
        podcastMap = ((MainActivity) menuListener.fragment.getActivity()).getPodcastsById();
        menuListener.fragment.getLoaderManager().destroyLoader(2);
    }

    protected Void queueSelected(Void[] params){
        // -1 stands for an empty queue; any other value is the highest order in use, and new
        // entries start right after it.
        int lastOrder = QueueQueries.getLastQueueOrder(resolver);
        boolean first = true;
        int index = 0;
        // Goes forward through the selection, so episodes join the queue in the order of their
        // keys.
        while(index < selection.size()){
            if(selection.valueAt(index)){
                Episode episode = menuListener.fragment.adapter.getEpisode(selection.keyAt
                        (index));
                // Queued episodes are marked unplayed first.
                if(episode.isPlayed())
                    EpisodeDao.setPlayed(resolver, episode.getId(), false);
                // Only the first selected episode can find the queue empty; with lastOrder -1 it
                // goes in at order 0 without a lookup, since nothing can be queued yet.
                if(first){
                    if(lastOrder != -1){
                        // An episode already in the queue keeps its place and is not added twice.
                        if(QueueQueries.getQueueOrderByEpisode(resolver, episode.getId()) == -1){
                            QueueQueries.insertQueueEntry(resolver, new QueueItem(episode.getId(),
                                    episode.getPodcastId(), episode.getTitle(), ((Podcast) podcastMap.get(Integer
                                    .valueOf(episode.getPodcastId()))).getTitle(), lastOrder + 1));
                        }
                    } else {
                        // The queue was empty: refresh the widget after adding the first entry
                        QueueQueries.insertQueueEntry(resolver, new QueueItem(episode.getId(),
                                episode.getPodcastId(), episode.getTitle(), ((Podcast) podcastMap.get(Integer
                                .valueOf(episode.getPodcastId()))).getTitle(), lastOrder + 1));
                        // The broadcast is explicit: it is addressed to SimpleWidgetProvider with
                        // the ACTION_MANUAL_UPDATE action.
                        menuListener.fragment.getActivity().sendBroadcast(new Intent
                                (menuListener.fragment.getActivity(), SimpleWidgetProvider
                                        .class).setAction("br.jm.podcasts.ACTION_MANUAL_UPDATE"));
                    }
                    first = false;
                } else if(QueueQueries.getQueueOrderByEpisode(resolver, episode.getId()) == -1){
                    QueueQueries.insertQueueEntry(resolver, new QueueItem(episode.getId(), episode.getPodcastId(),
                            episode.getTitle(), ((Podcast) podcastMap.get(Integer.valueOf(episode.getPodcastId())))
                            .getTitle(), lastOrder + 1));
                }
                // The counter moves for every selected episode, whether inserted or skipped, so a
                // skipped one leaves a gap; with lastOrder 4 and the second of three episodes
                // already queued, the others get orders 5 and 7.
                lastOrder++;
            }
            ++index;
        }
        // No result is produced; onPostExecute passes null on to finishQueue.
        return null;
    }

    /**
     * Runs on the main thread.
     */
    protected void finishQueue(Void result){
        // Ends the selection, closes the dialog and restarts loader 2 with the fragment as
        // callbacks, then confirms with a toast.
        menuListener.fragment.showViewAndEndSelection(menuListener.fragment.toolbarSpinner);
        progressDialog.dismiss();
        menuListener.fragment.getLoaderManager().initLoader(2, null, menuListener.fragment);
        Toast.makeText(menuListener.fragment.getActivity(), menuListener.fragment
                .getString(R.string.eps_added_queue), Toast.LENGTH_SHORT).show();
    }
}
