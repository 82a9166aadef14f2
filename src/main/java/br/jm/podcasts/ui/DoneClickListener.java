/*
 * Forwards a click on the done button to the owner's save(), which validates the name and writes
 * the list.
 */
package br.jm.podcasts.ui;

import android.view.View;

class DoneClickListener implements View.OnClickListener {
    final CreateListDialog owner;

    DoneClickListener(CreateListDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.save();
    }
}
