/*
 * Stars the selected My Lists episodes in the background. onPreExecute shows a progress dialog and
 * destroys loader 2. doInBackground gathers ids from the fragment's adapter and writes the star
 * through the resolver. onPostExecute ends the selection, dismisses the dialog, starts loader 2
 * again with the fragment as callbacks and shows a toast.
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

/**
 * Sets the star on the selected episodes of My Lists in the background; the counterpart of
 * UnstarEpisodesTask.
 */
class StarMyListEpisodesTask extends AsyncTask<Void, Void, Void> {
    final EpisodeMenuItemListener owner;
    final ContentResolver resolver;
    /**
     * Adapter positions mapped to checked state; only true values are used.
     */
    final SparseBooleanArray selection;
    ProgressDialog progressDialog;

    StarMyListEpisodesTask(EpisodeMenuItemListener owner, SparseBooleanArray selection, ContentResolver
            resolver){
        this.owner = owner;
        this.selection = selection;
        this.resolver = resolver;
    }

    protected void onPreExecute(){
        progressDialog = new ProgressDialog(owner.fragment.getActivity());
        progressDialog.setTitle(owner.fragment.getString(R.string.processing));
        progressDialog.setMessage(owner.fragment.getString(R.string.starring_eps));
        progressDialog.show();
        // Loader 2 stays down while the writes run and comes back in onPostExecute.
        owner.fragment.getLoaderManager().destroyLoader(2);
    }

    /**
     * All ids are collected before any write; episodes already starred are skipped.
     */
    protected Void doInBackground(Void... params){
        ArrayList<Integer> episodeIds = new ArrayList<>();
        // Goes from the highest key down; the order only sets the write order.
        for(int index = selection.size() - 1; index >= 0; --index){
            if(selection.valueAt(index)){
                Episode episode = owner.fragment.adapter.getEpisode(selection.keyAt(index));
                if(!episode.isStarred()) episodeIds.add(episode.getId());
            }
        }
        for(int id : episodeIds)
            EpisodeDao.setStarred(resolver, id, true);
        return null;
    }

    protected void onPostExecute(Void result){
        owner.fragment.showViewAndEndSelection(owner.fragment.toolbarSpinner);
        progressDialog.dismiss();
        owner.fragment.getLoaderManager().initLoader(2, null, owner.fragment);
        Toast.makeText(owner.fragment.getActivity(), owner.fragment.getString(R.string
                .eps_starred), Toast.LENGTH_SHORT).show();
    }
}
