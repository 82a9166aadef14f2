/*
 * Records the chooser's check state. A checked position is stored as true and an unchecked one is
 * removed, so the shared array's size always equals the number of checked lists, which
 * AddToListsConfirmListener uses to size its rows.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;

class ListChoiceClickListener implements DialogInterface.OnMultiChoiceClickListener {

    final AddToListsTask parent;
    final SparseBooleanArray checked;

    ListChoiceClickListener(AddToListsTask parent, SparseBooleanArray checked) {
        this.parent = parent;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
        // Save checked state in array
        if (isChecked) {
            checked.put(i, true);
        } else {
            checked.delete(i);
        }
    }
}
