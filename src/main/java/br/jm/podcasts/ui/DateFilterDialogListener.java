/*
 * Handles the confirm button of a single-choice date dialog. It reads the checked row from the
 * AlertDialog's list, stores that index as the list's date period, and asks CreateListDialog to
 * refresh the filter chip this listener was built with.
 */
package br.jm.podcasts.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Toast;

import br.jm.podcasts.free.R;

class DateFilterDialogListener implements DialogInterface.OnClickListener {
	final CreateListDialog dialog;
	final FilterItem item;

	DateFilterDialogListener(CreateListDialog dialog, FilterItem item) {
		this.dialog = dialog;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// The cast assumes the listener is attached to an AlertDialog; any other DialogInterface
		// would throw ClassCastException here.
		final AlertDialog alertDialog = (AlertDialog) dialogInterface;

		final int selected = alertDialog.getListView().getCheckedItemPosition();

		// Nothing checked shows the toast and leaves the date filter as it was.
		if (selected == ListView.INVALID_POSITION)
			Toast.makeText(dialog.getActivity(), R.string.must_sel_op, Toast.LENGTH_LONG).show();
		else {
			// The checked position is stored as the date filter value unchanged.
			dialog.list.setDatePeriod(selected);
			// Runs only after the period is stored, and passes the chip this listener was built
			// for.
			dialog.updateDateFilter(item);
		}
	}
}
