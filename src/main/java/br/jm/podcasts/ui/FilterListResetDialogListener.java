package br.jm.podcasts.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Replaces the podcast selection with an earlier snapshot of podcast ids.
 */
class FilterListResetDialogListener implements DialogInterface.OnClickListener {
	final CreateListDialog dialog;
	final ArrayList savedPodcastIds;
	final FilterItem item;

	FilterListResetDialogListener(CreateListDialog dialog, ArrayList savedPodcastIds, FilterItem item) {
		this.dialog = dialog;
		this.savedPodcastIds = savedPodcastIds;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// All-podcasts is turned off so the explicit id list applies.
		this.dialog.list.setFromAll(false);
		// Cleared before copying so no ids from the discarded selection remain.
		this.dialog.selectedPodcastIds.clear();
		this.dialog.selectedPodcastIds.addAll(savedPodcastIds);
		this.dialog.updatePodcastFilter(item);
	}
}
