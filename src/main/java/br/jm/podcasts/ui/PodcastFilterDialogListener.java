/*
 * Closes the podcast pick of CreateListDialog: on the button press the list stops using all
 * podcasts, the dialog's selected ids become the checked ones, and the filter item is updated.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Applies the podcast ids checked in the dialog to the list's podcast filter.
 */
class PodcastFilterDialogListener implements DialogInterface.OnClickListener {
	final CreateListDialog dialog;
	/**
	 * Held by reference and read only at click time, so checks made after this listener is built
	 * are included.
	 */
	final ArrayList checkedPodcastIds;
	final FilterItem item;

	PodcastFilterDialogListener(CreateListDialog dialog, ArrayList checkedPodcastIds, FilterItem item) {
		this.dialog = dialog;
		this.checkedPodcastIds = checkedPodcastIds;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// All-podcasts is turned off so the explicit id list applies.
		this.dialog.list.setFromAll(false);
		// Cleared before copying so no ids from the discarded selection remain.
		this.dialog.selectedPodcastIds.clear();
		this.dialog.selectedPodcastIds.addAll(checkedPodcastIds);
		this.dialog.updatePodcastFilter(item);
	}
}
