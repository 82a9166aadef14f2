package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import br.jm.podcasts.data.ListPodcastDao;
import br.jm.podcasts.data.MyListDao;
import br.jm.podcasts.free.R;

class DeleteListClickListener implements DialogInterface.OnClickListener {
	final MyListFragment fragment;

	DeleteListClickListener(MyListFragment myListFragment) {
		fragment = myListFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Loaders 1 and 2 are destroyed first so they do not re-query a list that is being
		// removed. When the delete fails, loader 1 is started again, which rebuilds the episode
		// view.
		fragment.getLoaderManager().destroyLoader(1);
		fragment.getLoaderManager().destroyLoader(2);

		if (MyListDao.deleteById(fragment.getActivity().getContentResolver(), fragment.currentListId) > 0) {
			// The list's podcast rows go too, or a new list given the same _id would inherit them.
			ListPodcastDao.deleteByListId(fragment.getActivity().getContentResolver(), fragment.currentListId);
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.succ_del_list), Toast.LENGTH_SHORT).show();
		} else {
			//reload list if delete failed
			fragment.getLoaderManager().initLoader(1, null, fragment);
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.error_del_list), Toast.LENGTH_LONG).show();
		}
	}
}
