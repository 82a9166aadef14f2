/*
 * Turns the checked rows of the episode-state dialog into a bit mask (row 0 gives 1, row 1 gives
 * 2, row 2 gives 4) and stores it in the owner's list, then adds or retitles the state chip.
 */
package br.jm.podcasts.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import br.jm.podcasts.free.R;

class EpisodeStateListener implements DialogInterface.OnClickListener {
    final CreateListDialog owner;
    final FilterItem item;

    EpisodeStateListener(CreateListDialog owner, FilterItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SparseBooleanArray checked = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
        int state = 0;
        for (int i = 0; i < checked.size(); i++) {
            // The array can hold a position with a false value after its row is unchecked, so each
            // entry's value is tested, not just its key.
            if (checked.valueAt(i)) {
                switch (checked.keyAt(i)) {
                    case 0:
                        state |= 1;
                        break;
                    case 1:
                        state |= 2;
                        break;
                    case 2:
                        state |= 4;
                        break;
                }
            }
        }
        // Rejects an empty choice and the all-three mask 7, which the owner treats as no state
        // filter; e.g. rows 0 and 2 give 1|4 = 5, which is accepted.
        if (state == 0) {
            Toast.makeText(owner.getActivity(), R.string.must_sel_op, Toast.LENGTH_LONG).show();
        } else if (state == (1 | 2 | 4)) {
            Toast.makeText(owner.getActivity(), R.string.cant_sel_all, Toast.LENGTH_LONG).show();
        } else {
            owner.list.setState(state);
            owner.updateStateFilter(item);
        }
    }

}
