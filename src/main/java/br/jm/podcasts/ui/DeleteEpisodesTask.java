/*
 * Deletes the media of the selected episodes in the background while a progress dialog is shown.
 * onPreExecute runs on the main thread, shows the dialog, takes the podcast map and stops loader
 * 2. deleteSelectedFiles then removes saved files and cancels queued downloads for unsaved
 * episodes. showDeleteResult ends the selection, restarts loader 2 and reports how many files
 * could not be deleted. podcastMap is filled in onPreExecute, which AsyncTask runs before
 * doInBackground, so the background step can read it.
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

class DeleteEpisodesTask extends AsyncTask {
    final EpisodeMenuItemListener owner;
    final ContentResolver resolver;
    /**
     * Podcasts keyed by Integer id, taken from MainActivity on the main thread; it is read only to
     * find a podcast title for the file lookup.
     */
    public HashMap podcastMap;
    final SparseBooleanArray selection;
    ProgressDialog progressDialog;

    DeleteEpisodesTask(EpisodeMenuItemListener owner, SparseBooleanArray selection, ContentResolver
            resolver){
        this.owner = owner;
        this.selection = selection;
        this.resolver = resolver;
    }

    protected Object doInBackground(Object[] params){
        // The menu listener starts the task with an empty Void array, so the cast holds and the
        // params are not read further.
        return deleteSelectedFiles((Void[]) params);
    }

    protected void onPostExecute(Object result){
        showDeleteResult((Integer) result);
    }

    protected void onPreExecute(){
        progressDialog = new ProgressDialog(owner.fragment.getActivity());
        progressDialog.setTitle(owner.fragment.getString(R.string.processing));
        progressDialog.setMessage(owner.fragment.getString(R.string.deleting_eps));
        progressDialog.show();

        podcastMap = ((MainActivity) owner.fragment.getActivity()).getPodcastsById();
        // Loader 2 of the fragment stays destroyed while episodes change and is started again in
        // showDeleteResult.
        owner.fragment.getLoaderManager().destroyLoader(2);
    }

    protected Integer deleteSelectedFiles(Void[] params){
        ArrayList<Episode> episodes = new ArrayList<>();
        // Walks the selection from its last entry down and keeps only keys whose value is true;
        // with entries {2:true, 4:false, 7:true} the list becomes the episodes at positions 7 then
        // 2.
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
            // Episodes not marked saved are removed from the download queue instead, and their ids
            // are gathered so that one service call can cancel them all.
            if(episode.isSaved()){
                // The podcast id of every saved episode must be a key of podcastMap, because the
                // podcast title from that map is part of the file lookup.
                if(PodcastFileCache.deleteFile(episode.getTitle(), ((Podcast) podcastMap.get(Integer
                        .valueOf(episode.getPodcastId()))).getTitle(), episode.getMediaUrl())){
                    // The saved flag is cleared only when deleteFile reports success; a failure
                    // keeps the flag and adds one to notDeleted.
                    EpisodeDao.setSaved(resolver, episode.getId(), false);
                } else {
                    ++notDeleted;
                }
            } else {
                DownloadQueue.deleteByEpisodeId(resolver, episode.getId());
                cancelledIds.add(Integer.valueOf(episode.getId()));
            }
        }
        // A single start of the download service with the CANCEL_BY_EPISODES action carries all
        // cancelled ids under the key "episodes"; no call is made when the list is empty.
        if(!cancelledIds.isEmpty()){
            Bundle extras = new Bundle();
            extras.putIntegerArrayList("episodes", cancelledIds);
            AppController.getInstance().startDownloadService("br.jm.podcasts.downloads" +
                    ".CANCEL_BY_EPISODES", extras);
        }
        // Counts only failed file deletions; cancelled downloads never add to it.
        return notDeleted;
    }

    protected void showDeleteResult(Integer result){
        // Runs on the main thread after the background step: the selection ends before the dialog
        // closes, and loader 2 is started again with the fragment as its callbacks.
        owner.fragment.showViewAndEndSelection(owner.fragment.toolbarSpinner);
        progressDialog.dismiss();
        owner.fragment.getLoaderManager().initLoader(2, null, owner.fragment);
        // Zero shows the plain success toast; otherwise the count goes into the n_file_not_del
        // format, so 2 failures give that message with 2.
        if(result == 0){
            Toast.makeText(owner.fragment.getActivity(), owner.fragment.getString(R.string
                    .files_deleted), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(owner.fragment.getActivity(), owner.fragment.getString(R.string
                    .n_file_not_del, result), Toast.LENGTH_SHORT).show();
        }
    }
}
