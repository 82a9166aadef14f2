/*
 * On a toolbar navigation click, ends the fragment's selection mode first and then runs the
 * callback, as installed by startSelectionModeWithBack.
 */
package br.jm.podcasts.ui;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final SelectableListFragment fragment;
    final ActionCallback callback;

    ActionClickListener(SelectableListFragment fragment, ActionCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        fragment.endSelectionMode();
        callback.onAction();
    }
}
