/*
 * Confirm handler for the media choice dialog. It reads the single checked row. With nothing
 * checked it shows a toast; otherwise it stores the choice on the list and refreshes the filter
 * item.
 */
package br.jm.podcasts.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Toast;

import br.jm.podcasts.free.R;

class FilterOptionDialogListener implements DialogInterface.OnClickListener {
	final CreateListDialog dialog;
	final FilterItem item;

	FilterOptionDialogListener(CreateListDialog dialog, FilterItem item) {
		this.dialog = dialog;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// Assumes the dialog is an AlertDialog with a single-choice list.
		final AlertDialog alertDialog = (AlertDialog) dialogInterface;

		final int selected = alertDialog.getListView().getCheckedItemPosition();

		if (selected == ListView.INVALID_POSITION)
			Toast.makeText(dialog.getActivity(), R.string.must_sel_op, Toast.LENGTH_LONG).show();
		else {
			// Row 0 maps to media 0, and any other row maps to 1.
			dialog.list.setMedia(selected == 0 ? 0 : 1);
			dialog.updateMediaFilter(item);
		}
	}
}
