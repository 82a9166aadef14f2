/*
 * Routes a pick from the add-filter dialog to the owner's editor for that filter type; for the
 * starred type it sets the flag and adds the chip directly.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Handles a pick from the add-filter dialog. availableTypes holds the offered filter types in row
 * order.
 */
class FilterChoiceListener implements DialogInterface.OnClickListener {
    final CreateListDialog owner;
    final ArrayList availableTypes;

    FilterChoiceListener(CreateListDialog owner, ArrayList availableTypes) {
        this.owner = owner;
        this.availableTypes = availableTypes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is a row in the shown menu, so it is mapped back through availableTypes to a type
        // 0–5; e.g. with types 0 and 2 already used, row 0 is type 1 (media).
        switch ((Integer) availableTypes.get(which)) {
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
            // Starred has no options, so no editor dialog is opened.
            case 5:
                owner.list.setStarred(true);
                owner.addStarredFilter();
                break;
        }
    }
}
