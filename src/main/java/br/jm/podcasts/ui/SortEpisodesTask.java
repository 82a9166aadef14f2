/*
 * Persists the chosen sort order and re-sorts the list adapter off the main thread, showing a
 * progress dialog from onPreExecute until onPostExecute. It reads fragment.sortOrder, which
 * MyListFragment.sortEpisodes sets before executing the task.
 */
package br.jm.podcasts.ui;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import br.jm.podcasts.free.R;
import br.jm.podcasts.model.Episode;

class SortEpisodesTask extends AsyncTask<Void, Void, Void> {

	final MyListFragment fragment;
	ProgressDialog progressDialog;
	
	SortEpisodesTask(MyListFragment owner) {
		fragment = owner;
	}

	
	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(fragment.getActivity());
		progressDialog.setTitle(fragment.getString(R.string.sorting));
		progressDialog.setMessage(fragment.getString(R.string.please_wait));
		progressDialog.show();
	}

	@Override
	protected Void doInBackground(Void[] params) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
		// The preference is saved before sorting so a recreated fragment reads the same order in
		// onCreate.
		settings.edit().putInt("pref_my_list_sort", fragment.sortOrder).apply();

		// 0 sorts oldest first; any other value newest first.
		if (fragment.sortOrder == 0) {
			fragment.adapter.sortEpisodes(Episode.DATE_ASC_COMPARATOR);
		} else {
			fragment.adapter.sortEpisodes(Episode.DATE_DESC_COMPARATOR);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The adapter is only notified back on the main thread, after the background sort has
		// rebuilt episodes and headers.
		fragment.adapter.notifyDataSetChanged();
		progressDialog.dismiss();
	}
	
	
	
}
