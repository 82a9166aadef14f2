package br.jm.podcasts.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Handles a pick from the add-filter dialog. selected holds the offered filter types in row order.
 */
class FilterChoiceListener implements DialogInterface.OnClickListener {
    final CreateListDialog owner;
    final ArrayList selected;

    FilterChoiceListener(CreateListDialog owner, ArrayList selected) {
        this.owner = owner;
        this.selected = selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row in the reduced list, so it is mapped to the filter type first.
        switch ((Integer) selected.get(which)) {
            case 0:
                owner.showStateDialog(null);
                break;
            case 1:
                owner.showMediaDialog(null);
                break;
            case 2:
                owner.showSavedDialog(null);
                break;
            case 3:
                owner.showDateDialog(null);
                break;
            case 4:
                owner.showPodcastDialog(null);
                break;
            // Starred has no options dialog, so it is applied directly.
            case 5:
                owner.list.setStarred(true);
                owner.addStarredFilter();
                break;
        }
    }
}
