/*
 * Dialog button listener that marks one episode played through the fragment and then confirms it
 * with a short toast. It reaches the fragment, the episode and the resolver through its
 * EpisodeMenuItemClickListener parent and that parent's own parent.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import br.jm.podcasts.free.R;

/**
 * The "No" button of the saved-episode dialog. It marks the episode played with false as the last
 * argument, where the "Yes" path passes true.
 */
class KeepMediaDialogListener implements DialogInterface.OnClickListener {
	
	KeepMediaDialogListener(EpisodeMenuItemClickListener p) {
		parent = p;
	}
	
	final EpisodeMenuItemClickListener parent;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The third argument, true, is the played state being set.
		parent.parent.adapter.fragment.setEpisodePlayed(parent.resolver, parent.parent.episode, true, false);
		Toast.makeText(parent.parent.adapter.fragment.getActivity(), parent.parent.adapter.fragment.getString(R.string.ep_marked_played), Toast.LENGTH_SHORT).show();
	}
}
