/*
 * Removes the star from the selected episodes in a background step while a progress dialog is
 * shown. onPreExecute shows the dialog and stops loader 2, unstarSelected clears the starred flag
 * of each selected starred episode, and finishUnstar ends the selection, restarts the loader and
 * shows a toast.
 */
package br.jm.podcasts.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.Episode;

import java.util.ArrayList;
import java.util.Iterator;

class UnstarEpisodesTask extends AsyncTask {
    final EpisodeMenuItemListener owner;
    final ContentResolver resolver;
    final SparseBooleanArray selection;
    ProgressDialog progressDialog;

    UnstarEpisodesTask(EpisodeMenuItemListener owner, SparseBooleanArray selection, ContentResolver
            resolver){
        this.owner = owner;
        this.selection = selection;
        this.resolver = resolver;
    }

    protected Object doInBackground(Object[] params){
        return unstarSelected((Void[]) params);
    }

    protected void onPostExecute(Object result){
        finishUnstar((Void) result);
    }

    protected void onPreExecute(){
        progressDialog = new ProgressDialog(owner.fragment.getActivity());
        progressDialog.setTitle(owner.fragment.getString(R.string.processing));
        progressDialog.setMessage(owner.fragment.getString(R.string.unstarring_eps));
        progressDialog.show();
        // Loader 2 stays destroyed while the flags change and is started again in finishUnstar.
        owner.fragment.getLoaderManager().destroyLoader(2);
    }

    protected Void unstarSelected(Void[] params){
        ArrayList episodeIds = new ArrayList();
        // Ids are collected from the last selection entry down, keeping only entries whose value
        // is true, then written in a second pass.
        int index = selection.size() - 1;
        while(index >= 0){
            if(selection.valueAt(index)){
                Episode episode = owner.fragment.adapter.getEpisode(selection.keyAt(index));
                // Episodes without a star are skipped, so a selection with no starred episodes
                // makes no writes yet still shows the toast.
                if(episode.isStarred()) episodeIds.add(Integer.valueOf(episode.getId()));
            }
            --index;
        }
        Iterator iterator = episodeIds.iterator();
        while(iterator.hasNext()){
            EpisodeDao.setStarred(resolver, ((Integer) iterator.next()).intValue(), false);
        }
        // No result is produced; onPostExecute passes null to finishUnstar.
        return null;
    }

    protected void finishUnstar(Void result){
        // Runs on the main thread and shows the success toast unconditionally, since no failure is
        // counted.
        owner.fragment.showViewAndEndSelection(owner.fragment.toolbarSpinner);
        progressDialog.dismiss();
        owner.fragment.getLoaderManager().initLoader(2, null, owner.fragment);
        Toast.makeText(owner.fragment.getActivity(), owner.fragment.getString(R.string
                .eps_unstarred), Toast.LENGTH_SHORT).show();
    }
}
