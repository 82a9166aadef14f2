/*
 * Carries out "mark played" for the podcast grid's selection as an AsyncTask. onPreExecute shows a
 * progress dialog. doInBackground turns the checked positions into podcast ids through the list
 * fragment and writes through the activity's content resolver. onPostExecute closes the dialog,
 * shows a toast and reloads the grid. The listener is the only route to the fragment, so the
 * fragment must stay attached until the task ends.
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
import br.jm.podcasts.model.Podcast;

import java.util.ArrayList;

/**
 * Marks the episodes of every checked, non-header podcast as played. When the Boolean parameter is
 * true, it also unsaves them, clears their cached files and drops their queued downloads.
 */
class MarkPodcastsPlayedTask extends AsyncTask<Boolean, Void, Void> {
	/**
	 * Set in onPreExecute and dismissed in onPostExecute, both on the UI thread.
	 */
	ProgressDialog progressDialog;
	final PodcastSelectionMenuListener listener;
	final SparseBooleanArray checkedItems;
	MarkPodcastsPlayedTask(PodcastSelectionMenuListener listener, SparseBooleanArray checkedItems) {
		this.listener = listener;
		this.checkedItems = checkedItems;
	}
	/**
	 * execute must be given at least one Boolean; only deleteFiles[0] is read and any further
	 * values are ignored.
	 */
	protected Void doInBackground(Boolean... deleteFiles) {
		ContentResolver r = listener.listFragment.getActivity().getContentResolver();
		ArrayList<Integer> podcastIds = new ArrayList<>();
		ArrayList<String> names = null;
		int i;
		int count = checkedItems.size();
		// names is built only when deleteFiles[0] is true, and it grows in step with podcastIds. So
		// names.get(i) always belongs to podcastIds.get(i).
		if (deleteFiles[0]) names = new ArrayList<>();
		// Walks from the highest key down, so ids end up in reverse position order; checked
		// positions 1 and 4 give the podcast at 4 first.
		for (i = count - 1; i >= 0; --i) {
			// A SparseBooleanArray can keep unchecked positions with a false value, so the value
			// is tested and not just the key.
			if (checkedItems.valueAt(i)) {
				Podcast pod = (Podcast) listener.listFragment.podcasts.get(checkedItems.keyAt(i));
				// Rows whose isHeader() is true are left out of every write below.
				if (!pod.isHeader()) {
					podcastIds.add(pod.getId());
					if (deleteFiles[0]) names.add(pod.getTitle());
				}
			}
		}       
		count = podcastIds.size();
		for (i = 0; i < count; ++i) {
			br.jm.podcasts.data.EpisodeDao.setPlayedForPodcast(r, podcastIds.get(i), true);
			// For each podcast the played write comes first, then the unsave, the cache clear and
			// the queue delete.
			if (deleteFiles[0]) {
				br.jm.podcasts.data.EpisodeDao.setSavedForPodcast(r, podcastIds.get(i), false);
				br.jm.podcasts.util.PodcastFileCache.clearDirectory(names.get(i));
				br.jm.podcasts.data.DownloadQueue.deleteByPodcastId(r, podcastIds.get(i));
			}
		}
		// The cancel request is sent whatever deleteFiles[0] is, and even when podcastIds is empty.
		Bundle b = new Bundle();
		b.putIntegerArrayList("podcasts", podcastIds);
		AppController.getInstance().startDownloadService("br.jm.podcasts.downloads.CANCEL_BY_PODCASTS", b);
		return null;
	}
	@Override
  protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(listener.listFragment.getActivity());
        progressDialog.setTitle(R.string.marking_pods_played);
        progressDialog.setMessage(listener.listFragment.getString(R.string.please_wait));
        progressDialog.show();
	}
	protected void onPostExecute(Void result) {
		progressDialog.dismiss();
		Toast.makeText(listener.listFragment.getActivity(), R.string.pods_marked_played, 
        				Toast.LENGTH_SHORT).show();
		// reload ends selection mode and pulls the activity's podcasts again; the adapter notify
		// then redraws every cell.
		listener.listFragment.reload();
		listener.listFragment.adapter.notifyDataSetChanged();
	}
}
