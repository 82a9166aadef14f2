/*
 * Marks the selected episodes played in the background, optionally deleting their media too, while
 * a progress dialog is shown. onPreExecute shows the dialog, takes the podcast map and stops
 * loader 2. markSelectedPlayed writes the played flags and, when asked, deletes saved files or
 * cancels queued downloads while counting failed deletions. showPlayedResult ends the selection,
 * restarts the loader and picks one of three toasts from that count. One of the dialog listeners
 * starts the task with a single Boolean, which doInBackground passes on as deleteFiles.
 */
package br.jm.podcasts.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.DownloadQueue;
import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.model.Podcast;
import br.jm.podcasts.util.PodcastFileCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class MarkPlayedTask extends AsyncTask {
    final EpisodeMenuItemListener owner;
    final ContentResolver resolver;
    /**
     * Podcasts keyed by Integer id; filled in onPreExecute and read only when a saved episode's
     * file is deleted.
     */
    HashMap podcastMap;
    final SparseBooleanArray selection;
    ProgressDialog progressDialog;

    MarkPlayedTask(EpisodeMenuItemListener owner, SparseBooleanArray selection, ContentResolver resolver){
        this.owner = owner;
        this.selection = selection;
        this.resolver = resolver;
    }

    protected Object doInBackground(Object[] params){
        return markSelectedPlayed((Boolean[]) params);
    }

    protected void onPostExecute(Object result){
        showPlayedResult((Integer) result);
    }

    protected void onPreExecute(){
        progressDialog = new ProgressDialog(owner.fragment.getActivity());
        progressDialog.setTitle(owner.fragment.getString(R.string.processing));
        progressDialog.setMessage(owner.fragment.getString(R.string.marking_eps_played));
        progressDialog.show();
        podcastMap = ((MainActivity) owner.fragment.getActivity()).getPodcastsById();
        // Loader 2 stays destroyed until showPlayedResult starts it again.
        owner.fragment.getLoaderManager().destroyLoader(2);
    }

    // deleteFiles[0]: whether the media files of the episodes are deleted too
    protected Integer markSelectedPlayed(Boolean[] deleteFiles){
        ArrayList<Episode> episodes = new ArrayList<>();
        // Collects the selected episodes from the last entry down, skipping keys whose value is
        // false.
        int index = selection.size() - 1;
        while(index >= 0){
            if(selection.valueAt(index)) episodes.add(owner.fragment.adapter.getEpisode(selection
                    .keyAt(index)));
            --index;
        }
        int notDeleted = 0;
        ArrayList<Integer> cancelledIds = new ArrayList<>();
        Iterator<Episode> iterator = episodes.iterator();
        while(iterator.hasNext()){
            Episode episode = iterator.next();
            // Only episodes not yet played are written, so already played ones cost no update.
            if(!episode.isPlayed()){
                EpisodeDao.setPlayed(resolver, episode.getId(), true);
            }
            // With deleteFiles[0] false, the loop only marks episodes and notDeleted stays 0.
            if(deleteFiles[0]){
                if(episode.isSaved()){
                    // Every saved episode's podcast id must be a key of podcastMap, because the
                    // podcast title is part of the file lookup.
                    if(PodcastFileCache.deleteFile(episode.getTitle(), ((Podcast) podcastMap.get(Integer
                            .valueOf(episode.getPodcastId()))).getTitle(), episode.getMediaUrl())){
                        // The saved flag is cleared only when deleteFile succeeds; each failure
                        // adds one to notDeleted.
                        EpisodeDao.setSaved(resolver, episode.getId(), false);
                    } else {
                        ++notDeleted;
                    }
                } else {
                    // Unsaved episodes are removed from the download queue, and their ids are
                    // gathered for one cancel request below.
                    DownloadQueue.deleteByEpisodeId(resolver, episode.getId());
                    cancelledIds.add(Integer.valueOf(episode.getId()));
                }
            }
        }
        // All gathered ids go to the download service in a single CANCEL_BY_EPISODES start under
        // "episodes"; nothing is sent when none were gathered.
        if(!cancelledIds.isEmpty()){
            Bundle extras = new Bundle();
            extras.putIntegerArrayList("episodes", cancelledIds);
            AppController.getInstance().startDownloadService("br.jm.podcasts.downloads" +
                    ".CANCEL_BY_EPISODES", extras);
        }
        return Integer.valueOf(notDeleted);
    }

    protected void showPlayedResult(Integer notDeleted){
        owner.fragment.showViewAndEndSelection(owner.fragment.toolbarSpinner);
        progressDialog.dismiss();
        owner.fragment.getLoaderManager().initLoader(2, null, owner.fragment);
        // Zero failures give the plain message, a count equal to selection.size() gives the
        // not-deleted message, and any other count is formatted in; with three selected entries
        // and one failed deletion, 1 is neither 0 nor 3, so the formatted message shows 1.
        if(notDeleted.intValue() == 0){
            Toast.makeText(owner.fragment.getActivity(), R.string.eps_marked_played, Toast.LENGTH_SHORT).show();
        } else if(notDeleted.intValue() == selection.size()){
            Toast.makeText(owner.fragment.getActivity(), R.string.eps_played_not_del, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(owner.fragment.getActivity(), owner.fragment.getString(R.string
                    .eps_played_n_not_del, notDeleted), Toast.LENGTH_SHORT).show();
        }
    }
}
