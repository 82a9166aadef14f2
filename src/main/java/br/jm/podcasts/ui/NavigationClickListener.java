/*
 * Closes the owner on a toolbar navigation click without saving, by dismissing the dialog or
 * finishing the activity.
 */
package br.jm.podcasts.ui;

import android.view.View;

class NavigationClickListener implements View.OnClickListener {
    final CreateListDialog owner;

    NavigationClickListener(CreateListDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.closeDialog();
    }
}
