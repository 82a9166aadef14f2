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
class MarkPlayedTask2 extends AsyncTask<Boolean, Void, Void> {
	ProgressDialog progressDialog;
	final PodcastSelectionMenuListener fragment;
	final SparseBooleanArray checkedItems;
	MarkPlayedTask2(PodcastSelectionMenuListener fragment, SparseBooleanArray checkedItems) {
		this.fragment = fragment;
		this.checkedItems = checkedItems;
	}
	protected Void doInBackground(Boolean... which) {
		ContentResolver r = fragment.listFragment.getActivity().getContentResolver();
		ArrayList<Integer> mPodIds = new ArrayList<>();
		ArrayList<String> names = null;
		int i;
		int count = checkedItems.size();
		// names is built only when which[0] is true, and it grows in step with mPodIds. So
		// names.get(i) always belongs to mPodIds.get(i).
		if (which[0]) names = new ArrayList<>();
		for (i = count - 1; i >= 0; --i) {
			// A SparseBooleanArray can keep unchecked positions with a false value, so the value
			// is tested and not just the key.
			if (checkedItems.valueAt(i)) {
				Podcast pod = (Podcast) fragment.listFragment.podcasts.get(checkedItems.keyAt(i));
				if (!pod.isHeader()) {
					mPodIds.add(pod.getId());
					if (which[0]) names.add(pod.getTitle());
				}
			}
		}       
		count = mPodIds.size();
		for (i = 0; i < count; ++i) {
			br.jm.podcasts.data.EpisodeDao.setPlayedForPodcast(r, mPodIds.get(i), true);
			if (which[0]) {
				br.jm.podcasts.data.EpisodeDao.setSavedForPodcast(r, mPodIds.get(i), false);
				br.jm.podcasts.util.PodcastFileCache.clearDirectory(names.get(i));
				br.jm.podcasts.data.DownloadQueue.deleteByPodcastId(r, mPodIds.get(i));
			}
		}
		// The cancel request is sent whatever which[0] is, and even when mPodIds is empty.
		Bundle b = new Bundle();
		b.putIntegerArrayList("podcasts", mPodIds);
		AppController.getInstance().startDownloadService("br.jm.podcasts.downloads.CANCEL_BY_PODCASTS", b);
		return null;
	}
	@Override
  protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(fragment.listFragment.getActivity());
        progressDialog.setTitle(R.string.marking_pods_played);
        progressDialog.setMessage(fragment.listFragment.getString(R.string.please_wait));
        progressDialog.show();
	}
	protected void onPostExecute(Void result) {
		progressDialog.dismiss();
		Toast.makeText(fragment.listFragment.getActivity(), R.string.pods_marked_played, 
        				Toast.LENGTH_SHORT).show();
		fragment.listFragment.reload();
		fragment.listFragment.adapter.notifyDataSetChanged();
	}
}
