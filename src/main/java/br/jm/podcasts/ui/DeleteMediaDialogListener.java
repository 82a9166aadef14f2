/*
 * Yes-button handler of the dialog shown when a saved episode is marked played. It marks the
 * episode played through the fragment; on success it also cancels the episode's downloads, and
 * each outcome shows its own toast.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import br.jm.podcasts.AppController;
import br.jm.podcasts.free.R;

class DeleteMediaDialogListener implements DialogInterface.OnClickListener {

	DeleteMediaDialogListener(EpisodeMenuItemClickListener p) {
		parent = p;
	}

	final EpisodeMenuItemClickListener parent;

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// The last argument is true here, where the menu's path for unsaved episodes passes false.
		// On false, the download cancel is skipped.
		if (parent.parent.adapter.fragment.setEpisodePlayed(parent.resolver, parent.parent.episode, true, true)) {
			Bundle extras = new Bundle();
			extras.putInt("episode", parent.parent.episode.getId());
			AppController.getInstance().startDownloadService("br.jm.podcasts.downloads.CANCEL_BY_EPISODE", extras);
			Toast.makeText(parent.parent.adapter.fragment.getActivity(), parent.parent.adapter.fragment.getString(R.string.ep_marked_played), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(parent.parent.adapter.fragment.getActivity(), parent.parent.adapter.fragment.getString(R.string.ep_played_not_del), Toast.LENGTH_SHORT).show();
		}
	}
}
